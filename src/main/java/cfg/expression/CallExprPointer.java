package cfg.expression;

import cfg.IrElement;
import cfg.IrType;
import cfg.function.Function;

import java.util.HashMap;
import java.util.List;

import util.NumPrint;

/**
 * Call to function pointer. If function pointer is a constant - even
 * if written to a register before - it's a pointer to a function.
 * CallExprPointer::expr of such an expression is a constant.
 */
public class CallExprPointer extends CallExpr
{
	/**
	 * Maps each possible call target address to its function; starts empty and is filled by
	 * callers through getCandidates.
	 */
	private HashMap<Long, Function> candidates = new HashMap<Long, Function>();
	private Expression expr;

	public CallExprPointer(Expression expr)
	{
		this.expr = expr;
	}
	public Expression getExpr()
	{
		return expr;
	}
	public void setExpr(Expression expr)
	{
		this.expr = expr;
	}
	public HashMap<Long, Function> getCandidates()
	{
		return candidates;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("call ");
		builder.append(expr);
		builder.append(": ");
		// HashMap iteration order, so the order of candidates in the printed text is not stable.
		for (Long l : candidates.keySet())
		{
			builder.append(NumPrint.toString(l.longValue()));
			builder.append("=");
			builder.append(candidates.get(l));
			builder.append(" ");
		}
		return builder.toString() + super.toString();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.CallExprPointer;
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends IrElement> getChildren()
	{
		// The call target is inserted first, so it comes before the children reported by the
		// superclass.
		List children = super.getChildren();
		children.add(0, expr);
		return children;
	}
}
