/*
 * Tracks copy assignments through statements in a map from a source variable to the destination
 * last copied from it. Expressions are processed by ExprLiveRangeShortener using that map. An
 * assignment drops the entry keyed by its destination and records new copies. Branches and loops
 * merge or clear the map, so only facts holding on every incoming path remain.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.CaseStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.Statement;
import ast.statement.WhileStmt;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class StmtLiveRangeShortener extends AstStatementTraverser<Map<Variable, Variable>>{
	
	private ExprLiveRangeShortener exprvisitor;
	
	public StmtLiveRangeShortener() {
		exprvisitor = new ExprLiveRangeShortener();
	}
	
	@Override
	public Expression visit(Expression expression, Map<Variable, Variable> param) {
		return exprvisitor.visit(expression, param);
	}
	
	@Override
	public Variable visit(Variable variable, Map<Variable, Variable> param) {
		return variable;
	}
	
	@Override
	protected Statement visitAssignmentStmt(AssignmentStmt stmt, Map<Variable, Variable> param) {
		// The source is processed with the map as it stood before this assignment. Only then is
		// the destination's own entry removed, because that variable now holds a new value.
		stmt.setSource(visit(stmt.getSource(), param));
		if (stmt.getDestination() instanceof VariableRefLinked){
			VariableRefLinked dst = (VariableRefLinked) stmt.getDestination();
			
			param.remove(dst.getReference());
			
			// After x = y, the pair y -> x is recorded. A self copy such as x = x records nothing.
			if (stmt.getSource() instanceof VariableRefLinked){
				VariableRefLinked src = (VariableRefLinked) stmt.getSource();
				if (!src.getReference().equals(dst.getReference())){
					param.put(src.getReference(), dst.getReference());
				}
			}
		}
		return stmt;
	}
	
	@Override
	protected Statement visitIfStmt(IfStmt stmt, Map<Variable, Variable> param) {
		stmt.setCondition(visit(stmt.getCondition(), param));
		// Each branch works on its own copy of the incoming map, so facts found in one branch do
		// not leak into the other.
		Map<Variable, Variable> thenmap = new HashMap<>(param);
		Map<Variable, Variable> elsemap = new HashMap<>(param);
		stmt.setThenBranch(visit(stmt.getThenBranch(), thenmap));
		stmt.setElseBranch(visit(stmt.getElseBranch(), elsemap));
		
		merge(param, thenmap, elsemap);
		
		return stmt;
	}
	
	private void merge(Map<Variable, Variable> param, Map<Variable, Variable> thenmap, Map<Variable, Variable> elsemap) {
		// Keeps only keys present in both maps that are mapped to equal variables. For example,
		// then {a->b, c->d} and else {a->b, c->e} leave {a->b}. The result is written into param
		// in place, so the caller's map object is updated.
		param.clear();
		Set<Variable> keys = new HashSet<>(thenmap.keySet());
		keys.retainAll(elsemap.keySet());
		for (Variable k : keys){
			if (thenmap.get(k).equals(elsemap.get(k))){
				param.put(k, thenmap.get(k));
			}
		}
	}
	
	@Override
	protected Statement visitWhileStmt(WhileStmt stmt, Map<Variable, Variable> param) {
		// The body starts with an empty map. Afterwards a copy fact survives only if it held on
		// entry and the body re-established it with the same destination. The condition is then
		// processed with that merged map.
		Map<Variable, Variable> bodymap = new HashMap<>();
		stmt.setBody(visit(stmt.getBody(), bodymap));
		merge(param, bodymap, new HashMap<>(param));
		stmt.setCondition(visit(stmt.getCondition(), param));
		return stmt;
	}
	
	@Override
	protected Statement visitDoWhileStmt(DoWhile dw, Map<Variable, Variable> param) {
		// Facts from before the loop are discarded. Body and condition see only facts gathered
		// inside the body, and those remain in param afterwards.
		param.clear();
		dw.setBody(visit(dw.getBody(), param));
		dw.setCondition(visit(dw.getCondition(), param));
		return dw;
	}
	
	@Override
	protected Statement visitCaseStmt(CaseStmt stmt, Map<Variable, Variable> param) {
		stmt.setCondition(visit(stmt.getCondition(), param));
		// Each branch is visited with its own copy of the map, and those copies are then dropped.
		// The map is emptied afterwards, so no copy fact survives a case statement.
		visit(stmt.getOther(), new HashMap<>(param));
		for (Statement o : stmt.getOption().values()){
			visit(o, new HashMap<>(param));
		}
		param.clear();
		return stmt;
	}
	
}
