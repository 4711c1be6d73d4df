/*
 * Clears the name of every Variable that the program traversal reaches through visit(Variable).
 */
package ast.traverser;

import ast.Program;
import ast.expression.Expression;
import ast.variable.Variable;

/**
 * Removes variable names.
 */
public class VariableNameRemover extends AstStatementTraverser<Void>{

	@Override
	public Expression visit(Expression expression, Void param) {
		// Expressions are returned without descending into them, so variables inside expressions
		// keep their names.
		return expression;
	}
	
	@Override
	public Variable visit(Variable variable, Void param) {
		variable.setName(null);
		return variable;
	}
	
	public static void process(Program prg){
		AstTraverser<Void> tr = new AstTraverser<>(new VariableNameRemover());
		tr.visit(prg, null);
	}
	
}
