/*
 * Immutable integer leaf; the value is a long, so 64-bit values fit, and toString prints it in
 * decimal.
 */
package ast.expression;

/**
 * Integer literal.
 */
public class IntConstant extends Expression {
	private final long value;

	public IntConstant(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
