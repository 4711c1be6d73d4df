/*
 * Loop node whose body runs at least once before the condition is first evaluated; the body and
 * the condition can both be replaced.
 */
package ast.statement;

import ast.expression.Expression;

/**
 * Loop that runs the body and then tests the condition.
 */
public class DoWhile extends Statement {
	private Statement body;
	private Expression condition;

	/**
	 * The arguments are body first, then condition, which is the reverse of the order in
	 * WhileStmt.
	 */
	public DoWhile(Statement body, Expression condition) {
		this.body = body;
		this.condition = condition;
	}

	public Statement getBody() {
		return body;
	}

	public void setBody(Statement body) {
		this.body = body;
	}

	public Expression getCondition() {
		return condition;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}
}
