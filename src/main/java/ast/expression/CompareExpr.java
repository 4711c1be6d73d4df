/*
 * Comparison node whose operands and operator can all be replaced, so a comparison can be negated
 * in place by setting getOp().getInverse().
 */
package ast.expression;

/**
 * Comparison of two expressions; its value is a boolean.
 */
public class CompareExpr extends Expression {
	private Expression left;
	private Expression right;
	private CompareOp op;

	public CompareExpr(Expression left, Expression right, CompareOp op) {
		this.left = left;
		this.right = right;
		this.op = op;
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

	public CompareOp getOp() {
		return op;
	}

	public void setOp(CompareOp op) {
		this.op = op;
	}

	@Override
	public String toString() {
		// Printed with the Java operator symbol from CompareOp, e.g. (x < 5).
		return "(" + left + " " + op + " " + right + ")";
	}
}
