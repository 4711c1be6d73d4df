/*
 * Argument list shared by linked and unlinked calls; the subclasses supply the callee and put
 * their own text in front of the printed arguments.
 */
package cfg.expression;

import cfg.IrElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of all calls: the argument list. The children are a new list of the arguments.
 */
public abstract class CallExpr implements Expression
{
	private List<Expression> param = new ArrayList<Expression>();

	public List<Expression> getParam()
	{
		return param;
	}
	/**
	 * Stores the given list itself rather than a copy.
	 */
	public void setParam(List<Expression> param)
	{
		this.param = param;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		// The flag puts a comma only between arguments, e.g. (a, 1), and gives () when there are
		// none.
		boolean first = true;
		for (Expression e : param)
		{
			if (!first)
				builder.append(", ");
			first = false;
			builder.append(e);
		}
		builder.append(")");
		return builder.toString();
	}

	@Override
	public List<? extends IrElement> getChildren()
	{
		// Returns a copy, so editing the children list does not change the arguments; changes go
		// through getParam or setParam.
		return new ArrayList<IrElement>(param);
	}
}
