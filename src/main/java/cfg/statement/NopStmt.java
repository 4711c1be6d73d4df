package cfg.statement;

import cfg.IrElement;
import cfg.IrType;

import disassembler.diStorm3.DecomposedInst;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a statement without any side effect and return value.
 * 
 */
public class NopStmt extends Statement
{
	/**
	 * Requires an instruction, because toString prints it.
	 */
	public NopStmt(int number, DecomposedInst original)
	{
		super(number, original);
	}

	/**
	 * Leaves original null, so toString on such a statement throws.
	 */
	public NopStmt()
	{
		super();
	}

	@Override
	public String toString()
	{
		return getOriginal().toString();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.NopStmt;
	}

	/**
	 * A fresh empty list on every call.
	 */
	@Override
	public List<? extends IrElement> getChildren()
	{
		// note: variables (if any) are ignored
		return new LinkedList<IrElement>();
	}
}
