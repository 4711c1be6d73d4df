/*
 * Represents a jump whose expression is paired with a list of target addresses: one target for a
 * plain jump, or two for a choice between two offsets. getChildren exposes only the expression to
 * IR traversals, because the targets are plain numbers rather than IR elements.
 */
package cfg.statement;

import cfg.IntConstant;
import cfg.IrElement;
import cfg.IrType;
import cfg.expression.Expression;

import disassembler.diStorm3.DecomposedInst;

import java.util.ArrayList;
import java.util.List;

import util.NumPrint;

/**
 * Jump expression statement.
 * 
 */
public class JumpStmt extends Statement
{
	private Expression expression;
	private ArrayList<Long> dst;

	/**
	 * The implicit no-argument Statement constructor runs here, so number is -1 and there is no
	 * original instruction; the expression defaults to IntConstant 0.
	 */
	public JumpStmt(long target)
	{
		dst = new ArrayList<Long>();
		dst.add(target);
		expression = new IntConstant(0L);
	}

	public JumpStmt(int number, DecomposedInst original, long target)
	{
		super(number, original);
		dst = new ArrayList<Long>();
		dst.add(target);
		expression = new IntConstant(0L);
	}

	/**
	 * The given list is stored as is, not copied, so later changes by the caller show up in this
	 * statement.
	 */
	public JumpStmt(int number, DecomposedInst original, Expression expression, ArrayList<Long> dst)
	{
		super(number, original);
		this.dst = dst;
		this.expression = expression;
	}

	public JumpStmt(int number, DecomposedInst original, Expression expression, long target)
	{
		super(number, original);
		dst = new ArrayList<Long>();
		dst.add(target);
		this.expression = expression;
	}

	/**
	 * Targets are kept in argument order, loffset first and then roffset.
	 */
	public JumpStmt(int number, DecomposedInst original, Expression expression, long loffset, long roffset)
	{
		super(number, original);
		dst = new ArrayList<Long>();
		dst.add(loffset);
		dst.add(roffset);
		this.expression = expression;
	}

	public JumpStmt(Expression expression, long loffset, long roffset)
	{
		dst = new ArrayList<Long>();
		dst.add(loffset);
		dst.add(roffset);
		this.expression = expression;
	}

	public Expression getExpression()
	{
		return expression;
	}

	public void setExpression(Expression expression)
	{
		this.expression = expression;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this jump.
	 */
	public List<Long> getJmpDst()
	{
		return dst;
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("jump( ");
		buffer.append(expression);
		buffer.append(", [");
		// Targets are printed with NumPrint and separated by commas; for expression c and targets
		// 16 and 32 the result has the form "jump( c, [16, 32] )".
		for (int i = 0; i < dst.size(); i++)
		{
			if (i > 0)
			{
				buffer.append(", ");
			}
			buffer.append(NumPrint.toString(dst.get(i).longValue()));
		}
		buffer.append("] )");
		return buffer.toString();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.JumpStmt;
	}

	@Override
	public List<? extends IrElement> getChildren()
	{
		// Only the expression is a child; target addresses are not IR elements.
		ArrayList<IrElement> ret = new ArrayList<IrElement>(1);
		ret.add(expression);
		return ret;
	}
}
