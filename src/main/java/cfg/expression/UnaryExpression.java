/*
 * IR unary node; the operand can be replaced, but the operator is fixed.
 */
package cfg.expression;

import cfg.IrElement;
import cfg.IrType;

import java.util.ArrayList;
import java.util.List;

/**
 * Unary operation; its single child is the operand.
 */
public class UnaryExpression implements Expression
{
	private Expression expr;
	private final UnaryOp op;

	public UnaryExpression(Expression expr, UnaryOp op)
	{
		this.expr = expr;
		this.op = op;
	}
	public Expression getExpr()
	{
		return expr;
	}
	public void setExpr(Expression expr)
	{
		this.expr = expr;
	}
	public UnaryOp getOp()
	{
		return op;
	}

	@Override
	public String toString()
	{
		// Unlike the tree's form, a space separates operator and operand.
		return "(" + op + " " + expr + ")";
	}
	@Override
	public IrType getIrType()
	{
		return IrType.UnaryExpr;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// A new one-element list, so setting element 0 of it does not change expr; use setExpr for
		// that.
		ArrayList<IrElement> ret = new ArrayList<IrElement>(1);
		ret.add(expr);
		return ret;
	}
}
