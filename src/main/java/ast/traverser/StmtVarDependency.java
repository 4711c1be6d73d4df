/*
 * Records, for each assignment, the variables its source reads as dependencies of the destination
 * variable, storing them in the ExprVarDependency exposed by getExpr. An assignment destination
 * must be a linked variable reference, or the cast throws.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.Statement;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;

import java.util.HashSet;
import java.util.Set;

class StmtVarDependency extends AstStatementTraverser<Set<Variable>>{
	
	private ExprVarDependency exptrav;

	public StmtVarDependency() {
		exptrav = new ExprVarDependency();
	}

	public final ExprVarDependency getExpr() {
		return exptrav;
	}

	@Override
	public Expression visit(Expression expression, Set<Variable> param) {
		return exptrav.visit(expression, param);
	}

	@Override
	public Variable visit(Variable variable, Set<Variable> param) {
		return exptrav.visit(variable, null);
	}

	@Override
	protected Statement visitAssignmentStmt(AssignmentStmt stmt, Set<Variable> param) {
		Set<Variable> src = new HashSet<>();
		// A fresh set per assignment limits each recorded dependency set to that assignment's own
		// source expression.
		visit(stmt.getSource(), src);
		VariableRefLinked dst = (VariableRefLinked) stmt.getDestination();
		exptrav.addDependencies(dst.getReference(), src);
		return stmt;
	}

}
