/*
 * IR node for a binary integer operation; the operands can be replaced, but the operator is fixed.
 */
package cfg.expression;

import cfg.IrElement;
import cfg.IrType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binary integer operation; children are [left, right], in this order.
 */
public class IntegerExpr implements BinaryExpr
{
	private Expression left;
	private Expression right;
	private final IntegerOp op;

	public IntegerExpr(Expression left, Expression right, IntegerOp op)
	{
		this.left = left;
		this.right = right;
		this.op = op;
	}
	@Override
	public Expression getLeft()
	{
		return left;
	}
	public void setLeft(Expression left)
	{
		this.left = left;
	}
	@Override
	public Expression getRight()
	{
		return right;
	}
	public void setRight(Expression right)
	{
		this.right = right;
	}
	public IntegerOp getOp()
	{
		return op;
	}

	@Override
	public String toString()
	{
		// Prints with the operator's symbol, e.g. (a + 4) for Add or (a shl 2) for ShiftLeft.
		return "(" + left + " " + op + " " + right + ")";
	}
	@Override
	public IrType getIrType()
	{
		return IrType.IntegerExpr;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// Order matters for non-commutative operators such as Sub, Div and the shifts: index 0 is
		// always the left operand. The list is a new list holding the two references.
		ArrayList<IrElement> ret = new ArrayList<IrElement>(2);
		ret.add(left);
		ret.add(right);
		return ret;
	}
}
