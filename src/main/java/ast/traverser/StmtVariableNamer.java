/*
 * Renames every Variable the statement traversal reaches. The counter persists across visits, so
 * one instance keeps numbering through several calls unless it is reset.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.variable.Variable;

/**
 * Names every declared variable "v" followed by a counter, in visiting order (parameters first,
 * then definitions). Expressions are left unchanged.
 */
class StmtVariableNamer extends AstStatementTraverser<Void> {
	private int counter = 0;

	/**
	 * Lets a caller choose the starting number, e.g. 3 makes the next names v3, then v4.
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}

	@Override
	public Expression visit(Expression expr, Void param) {
		// Returned unchanged, so the traversal does not descend into expression trees.
		return expr;
	}

	@Override
	public Variable visit(Variable var, Void param) {
		var.setName("v" + counter);
		// Incremented after naming, so with the counter at 0 the first variable becomes v0.
		counter++;
		return var;
	}
}
