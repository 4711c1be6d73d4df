/*
 * Statement traverser for variable collection: it forwards both expressions and variable
 * declarations to a single AstExprVariableCollector, which appends each declared variable to the
 * list parameter.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.variable.Variable;

import java.util.List;

class AstStmtVariableCollector extends AstStatementTraverser<List<Variable>> {
	private AstExprVariableCollector exprvisitor = new AstExprVariableCollector();

	@Override
	public Expression visit(Expression expr, List<Variable> param) {
		return exprvisitor.visit(expr, param);
	}

	@Override
	public Variable visit(Variable variable, List<Variable> param) {
		return exprvisitor.visit(variable, param);
	}
}
