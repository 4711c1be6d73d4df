/*
 * Statement traverser for the type replacement: expressions are returned without being walked, and
 * each variable declaration has its type passed through the shared replacement rule.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.variable.Variable;

class MissingTypeCheaterStmt extends AstStatementTraverser<Void> {

	@Override
	public Expression visit(Expression expr, Void param) {
		return expr;
	}

	@Override
	public Variable visit(Variable variable, Void param) {
		variable.setType(MissingTypeCheater.replace(variable.getType()));
		return variable;
	}
}
