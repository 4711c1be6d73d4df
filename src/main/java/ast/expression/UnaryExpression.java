/*
 * Unary node; the operand can be replaced, but the operator is fixed.
 */
package ast.expression;

/**
 * Unary operation on one expression.
 */
public class UnaryExpression extends Expression {
	private Expression expr;
	private final UnaryOp op;

	public UnaryExpression(Expression expr, UnaryOp op) {
		this.expr = expr;
		this.op = op;
	}

	public Expression getExpr() {
		return expr;
	}

	public void setExpr(Expression expr) {
		this.expr = expr;
	}

	public UnaryOp getOp() {
		return op;
	}

	@Override
	public String toString() {
		// Printed inside parentheses as the operator followed directly by the operand, with no
		// space between them.
		return "(" + op + expr + ")";
	}
}
