/*
 * Dereference node; its inner expression computes the pointer and can be replaced.
 */
package ast.expression;

/**
 * Memory access through the pointer the expression yields.
 */
public class VariablePtrDeref extends Expression {
	private Expression expr;

	public VariablePtrDeref(Expression expr) {
		this.expr = expr;
	}

	public Expression getExpr() {
		return expr;
	}

	public void setExpr(Expression expr) {
		this.expr = expr;
	}

	@Override
	public String toString() {
		// Printed with a leading asterisk, e.g. *p.
		return "*" + expr;
	}
}
