/*
 * Pre-tested loop node whose body may run zero times; the condition and the body can both be
 * replaced.
 */
package ast.statement;

import ast.expression.Expression;

/**
 * Loop that tests the condition before each run of the body.
 */
public class WhileStmt extends Statement {
	private Expression condition;
	private Statement body;

	/**
	 * The arguments are condition first, then body.
	 */
	public WhileStmt(Expression condition, Statement body) {
		this.condition = condition;
		this.body = body;
	}

	public Expression getCondition() {
		return condition;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	public Statement getBody() {
		return body;
	}

	public void setBody(Statement body) {
		this.body = body;
	}
}
