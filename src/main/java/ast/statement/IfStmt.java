/*
 * Two-way branch node. When built with the two-argument constructor, the else slot holds a
 * Statement rather than null, so code that walks both branches needs no null check for these
 * nodes.
 */
package ast.statement;

import ast.expression.Expression;

/**
 * Two-way branch. A missing else branch is a NullStmt.
 */
public class IfStmt extends Statement {
	private Expression condition;
	private Statement thenBranch;
	private Statement elseBranch;

	public IfStmt(Expression condition, Statement thenBranch) {
		// Fills the else branch with a new NullStmt, so a node built this way always has two
		// branch statements.
		this(condition, thenBranch, new NullStmt());
	}

	/**
	 * Takes the else branch as given; nothing here checks it for null.
	 */
	public IfStmt(Expression condition, Statement thenBranch, Statement elseBranch) {
		this.condition = condition;
		this.thenBranch = thenBranch;
		this.elseBranch = elseBranch;
	}

	public Expression getCondition() {
		return condition;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	public Statement getThenBranch() {
		return thenBranch;
	}

	public void setThenBranch(Statement thenBranch) {
		this.thenBranch = thenBranch;
	}

	public Statement getElseBranch() {
		return elseBranch;
	}

	/**
	 * Accepts any Statement, including a NullStmt for an empty else branch.
	 */
	public void setElseBranch(Statement elseBranch) {
		this.elseBranch = elseBranch;
	}
}
