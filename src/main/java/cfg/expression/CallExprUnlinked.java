/*
 * Call identified only by a constant target address, printed through NumPrint and followed by the
 * arguments.
 */
package cfg.expression;

import cfg.IrType;

import util.NumPrint;

/**
 * Call of a constant address whose function is not linked yet.
 */
public class CallExprUnlinked extends CallExpr
{
	private final long addr;

	/**
	 * The address is final, and this class has no field for a Function, so the address is its only
	 * callee data.
	 */
	public CallExprUnlinked(long addr)
	{
		this.addr = addr;
	}
	public long getAddr()
	{
		return addr;
	}

	@Override
	public String toString()
	{
		return "call " + NumPrint.toString(addr) + super.toString();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.CallExprUnlinked;
	}
}
