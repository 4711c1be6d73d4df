/*
 * Ternary expression node; the condition and both values can each be replaced independently.
 */
package ast.expression;

/**
 * Conditional expression: left if the condition holds, right otherwise.
 */
public class IfExpr extends Expression {
	private Expression condition;
	private Expression left;
	private Expression right;

	public IfExpr(Expression condition, Expression left, Expression right) {
		this.condition = condition;
		this.left = left;
		this.right = right;
	}

	public Expression getCondition() {
		return condition;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	public Expression getLeft() {
		return left;
	}

	public void setLeft(Expression left) {
		this.left = left;
	}

	public Expression getRight() {
		return right;
	}

	public void setRight(Expression right) {
		this.right = right;
	}

	@Override
	public String toString() {
		// Printed in Java ternary syntax, e.g. ((a > 0) ? a : 0) when the condition is a
		// CompareExpr.
		return "(" + condition + " ? " + left + " : " + right + ")";
	}
}
