/*
 * Abstract base for IR statements, holding a statement number, the optional disassembled
 * instruction it came from, and a deleted mark.
 */
package cfg.statement;

import cfg.IrElement;

import disassembler.diStorm3.DecomposedInst;

public abstract class Statement implements IrElement
{
	private DecomposedInst original;
	private int number;
	/**
	 * A one-way flag: setDeleted sets it and nothing here clears it; the statement stays in its
	 * list.
	 */
	private boolean deleted = false;

	public Statement(int number, DecomposedInst original)
	{
		this.original = original;
		this.number = number;
	}

	public Statement()
	{
		original = null;
		// -1 marks a statement with no number and no original instruction.
		number = -1;
	}

	/**
	 * whether this statement is marked as deleted
	 */
	public boolean isDeleted()
	{
		return deleted;
	}

	/**
	 * mark this statement as deleted
	 */
	public void setDeleted()
	{
		deleted = true;
	}

	public int getNumber()
	{
		return number;
	}

	public DecomposedInst getOriginal()
	{
		return original;
	}
}
