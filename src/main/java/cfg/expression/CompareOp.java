/*
 * Comparison operators that carry their printed symbol. Unlike the tree's enum, this one has no
 * inverse mapping, and it declares its constants in a different order, so the ordinals differ.
 */
package cfg.expression;

/**
 * Comparison operators of CompareExpr.
 */
public enum CompareOp {
	EQUAL("=="),
	NOT_EQUAL("!="),
	LOWER("<"),
	LOWER_EQUAL("<="),
	GREATER(">"),
	GREATER_EQUAL(">=");

	private final String symbol;

	private CompareOp(String symbol)
	{
		this.symbol = symbol;
	}

	@Override
	public String toString()
	{
		return symbol;
	}
}
