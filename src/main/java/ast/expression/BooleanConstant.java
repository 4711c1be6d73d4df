/*
 * Immutable boolean leaf; toString gives true or false.
 */
package ast.expression;

/**
 * Boolean literal.
 */
public class BooleanConstant extends Expression {
	private final boolean value;

	public BooleanConstant(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}
}
