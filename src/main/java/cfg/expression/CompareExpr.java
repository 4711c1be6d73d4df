/*
 * Boolean comparison node of the IR. The operands can be replaced, but the operator is final, so a
 * different comparison needs a new node.
 */
package cfg.expression;

import cfg.IrElement;
import cfg.IrType;

import java.util.ArrayList;
import java.util.List;

/**
 * Comparison of two expressions; children are [left, right].
 */
public class CompareExpr implements BooleanExpr, BinaryExpr
{
	private Expression left;
	private Expression right;
	private final CompareOp op;

	public CompareExpr(Expression left, Expression right, CompareOp op)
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
	public CompareOp getOp()
	{
		return op;
	}

	@Override
	public String toString()
	{
		// Prints with the operator's symbol, e.g. (x <= 10).
		return "(" + left + " " + op + " " + right + ")";
	}
	@Override
	public IrType getIrType()
	{
		return IrType.CompareExpr;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// A new list sized for two, with left before right. Index 0 is always the left operand,
		// and edits to the list do not reach the node.
		ArrayList<IrElement> ret = new ArrayList<IrElement>(2);
		ret.add(left);
		ret.add(right);
		return ret;
	}
}
