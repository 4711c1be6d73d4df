/*
 * IR conditional value whose three parts can each be replaced through setters.
 */
package cfg.expression;

import cfg.IrElement;
import cfg.IrType;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditional value: left if the condition holds, otherwise right. Children are [condition, left,
 * right].
 */
public class IfExpr implements Expression
{
	private Expression condition;
	private Expression left;
	private Expression right;

	public IfExpr(Expression condition, Expression left, Expression right)
	{
		this.condition = condition;
		this.left = left;
		this.right = right;
	}
	public Expression getCondition()
	{
		return condition;
	}
	public void setCondition(Expression condition)
	{
		this.condition = condition;
	}
	public Expression getLeft()
	{
		return left;
	}
	public void setLeft(Expression left)
	{
		this.left = left;
	}
	public Expression getRight()
	{
		return right;
	}
	public void setRight(Expression right)
	{
		this.right = right;
	}

	@Override
	public String toString()
	{
		// Printed in ternary syntax, e.g. ((x == 0) ? 1 : y).
		return "(" + condition + " ? " + left + " : " + right + ")";
	}
	@Override
	public IrType getIrType()
	{
		return IrType.IfExpr;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// A new list sized for three, always in the order condition, left, right, so index 0 is
		// the condition. Edits to the list do not change the node; changes go through the setters.
		ArrayList<IrElement> ret = new ArrayList<IrElement>(3);
		ret.add(condition);
		ret.add(left);
		ret.add(right);
		return ret;
	}
}
