/*
 * Expression node that combines two integer operands with an IntegerOp; both operands can be
 * replaced, but the operator is fixed after construction.
 */
package ast.expression;

/**
 * Binary integer operation.
 */
public class ArithmeticExpr extends Expression {
	private Expression left;
	private Expression right;
	private IntegerOp op;

	public ArithmeticExpr(Expression left, Expression right, IntegerOp op) {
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

	public IntegerOp getOp() {
		return op;
	}

	@Override
	public String toString() {
		// Printed fully parenthesized with the operator's constant name, e.g. left a, right 1 and
		// Add give (a Add 1).
		return "(" + left + " " + op + " " + right + ")";
	}
}
