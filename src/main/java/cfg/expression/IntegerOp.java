/*
 * Integer operators with their printed symbols: the arithmetic ones use signs, and the bitwise
 * ones and shifts use mnemonics such as xor or sar. Shifts come in separate logical (shl, shr) and
 * arithmetic (sal, sar) forms.
 */
package cfg.expression;

/**
 * Binary integer operators of IntegerExpr.
 */
public enum IntegerOp {
	Add("+"),
	Sub("-"),
	Mul("*"),
	Div("/"),
	And("and"),
	Or("or"),
	Xor("xor"),
	ShiftLeft("shl"),
	ShiftRight("shr"),
	ShiftArithmeticLeft("sal"),
	ShiftArithmeticRight("sar");

	private final String symbol;

	private IntegerOp(String symbol)
	{
		this.symbol = symbol;
	}

	@Override
	public String toString()
	{
		return symbol;
	}
}
