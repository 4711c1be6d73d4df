/*
 * Call whose callee is a Function object; it prints as call, then the function, then its
 * arguments, e.g. call f(a, 1).
 */
package cfg.expression;

import cfg.IrType;
import cfg.function.Function;

/**
 * Call of a known function object (program, library or system function).
 */
public class CallExprLinked extends CallExpr
{
	private final Function func;

	/**
	 * The arguments start empty and are filled through getParam or setParam.
	 */
	public CallExprLinked(Function func)
	{
		this.func = func;
	}
	public Function getFunc()
	{
		return func;
	}

	@Override
	public String toString()
	{
		return "call " + func + super.toString();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.CallExprLinked;
	}
}
