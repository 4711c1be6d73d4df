package ast.expression;

/**
 * Comparison of two expressions; its value is a boolean.
 */
public class CompareExpr extends Expression {
	private Expression left;
	private Expression right;
	private CompareOp operand;

	public CompareExpr(Expression left, Expression right, CompareOp operand) {
		this.left = left;
		this.right = right;
		this.operand = operand;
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

	public CompareOp getOperand() {
		return operand;
	}

	public void setOperand(CompareOp operand) {
		this.operand = operand;
	}

	@Override
	public String toString() {
		return "(" + left + " " + operand + " " + right + ")";
	}
}
