/*
 * Links variable references within each function by delegating expressions and variables to
 * ExprVariableLinker, with the enclosing function as the traversal parameter. Each return
 * statement is also pointed at that function. process uses a new linker for each function.
 */
package ast.traverser;

import ast.PrgFunc;
import ast.Program;
import ast.expression.Expression;
import ast.statement.RetStmt;
import ast.statement.Statement;
import ast.variable.Variable;

/**
 * This traverser links all variable accesses (= variable references).
 */
public class VariableLinker extends AstStatementTraverser<PrgFunc> {
	
	private ExprVariableLinker exptrav;
	
	public VariableLinker(){
		this.exptrav = new ExprVariableLinker();
	}
	
	@Override
	public Expression visit(Expression expression, PrgFunc param) {
		return exptrav.visit(expression, param);
	}
	
	@Override
	public Variable visit(Variable variable, PrgFunc param) {
		return exptrav.visit(variable, param);
	}
	
	public static void process(Program prg){
		for (PrgFunc func : prg.getFunction()) {
			process(func);
		}
	}
	
	public static void process(PrgFunc func) {
		AstTraverser<PrgFunc> vl = new AstTraverser<PrgFunc>(new VariableLinker());
		vl.visit(func, func);
	}
	
	@Override
	protected Statement visitRetStmt(RetStmt stmt, PrgFunc param) {
		// The function comes from the traversal parameter, which process sets to the function
		// being walked.
		stmt.setFunction(param);
		return super.visitRetStmt(stmt, param);
	}

}
