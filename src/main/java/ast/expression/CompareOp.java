/*
 * Six comparison operators of the tree. getInverse maps each operator to its logical complement,
 * and toString maps it to its Java symbol.
 */
package ast.expression;

/**
 * Comparison operators. toString gives the Java operator.
 */
public enum CompareOp {
	EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LOWER, LOWER_EQUAL;

	/**
	 * Returns the logical negation, e.g. LOWER gives GREATER_EQUAL.
	 */
	public CompareOp getInverse() {
		// Applying the mapping twice gives the original operator, e.g. GREATER becomes LOWER_EQUAL
		// and then GREATER again.
		switch (this) {
			case EQUAL:
				return NOT_EQUAL;
			case NOT_EQUAL:
				return EQUAL;
			case GREATER:
				return LOWER_EQUAL;
			case GREATER_EQUAL:
				return LOWER;
			case LOWER:
				return GREATER_EQUAL;
			case LOWER_EQUAL:
				return GREATER;
			// Cannot be reached while the switch covers all six constants; Java still requires a
			// return or a throw after the switch.
			default:
				throw new RuntimeException("Not yet implemneted: " + this.ordinal());
		}
	}

	@Override
	public String toString() {
		switch (this) {
			case EQUAL:
				return "==";
			case NOT_EQUAL:
				return "!=";
			case GREATER:
				return ">";
			case GREATER_EQUAL:
				return ">=";
			case LOWER:
				return "<";
			case LOWER_EQUAL:
				return "<=";
			default:
				// Also cannot be reached while every constant has a case.
				throw new RuntimeException("Not yet implemneted: " + this.ordinal());
		}
	}
}
