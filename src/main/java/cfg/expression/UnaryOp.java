/*
 * Lists the unary operators, each printing as "not" or "-" in the text form of expressions.
 */
package cfg.expression;

/**
 * Unary operations
 *
 */
public enum UnaryOp {
	Not,
	Neg;

	@Override
	public String toString()
	{
		switch (this)
		{
		case Not:
			return "not";
		case Neg:
			return "-";
		default:
			throw new RuntimeException("Not yet implemneted: " + ordinal());
		}
	}

}
