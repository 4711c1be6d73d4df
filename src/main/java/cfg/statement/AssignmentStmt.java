/*
 * Represents an assignment of one source expression to a list of destinations, optionally tied to
 * the disassembled instruction it came from. The source can be swapped later through setSource,
 * and getChildren exposes destinations and source to IR traversals.
 */
package cfg.statement;

import cfg.Assignable;
import cfg.IrElement;
import cfg.IrType;
import cfg.expression.Expression;

import disassembler.diStorm3.DecomposedInst;

import java.util.ArrayList;
import java.util.List;

public class AssignmentStmt extends Statement implements Assignment
{
	private List<Assignable> destination;
	private Expression source;

	public AssignmentStmt(int number, DecomposedInst original, List<Assignable> destination, Expression source)
	{
		super(number, original);
		this.destination = destination;
		this.source = source;
	}

	/**
	 * Builds a statement with no original instruction, as used for statements created during
	 * transformations rather than decoding.
	 */
	public AssignmentStmt(int number, List<Assignable> destination, Expression source)
	{
		super(number, null);
		this.destination = destination;
		this.source = source;
	}

	@Override
	public List<Assignable> getDestination()
	{
		return destination;
	}

	public Expression getSource()
	{
		return source;
	}

	public void setSource(Expression source)
	{
		assert source != null;
		this.source = source;
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		// With an empty destination list only the source is printed; otherwise, for destinations a
		// and b and source e, the result is "a, b := e".
		if (!destination.isEmpty())
		{
			boolean first = true;
			for (Assignable var : destination)
			{
				if (!first)
					buffer.append(", ");
				else
					first = false;
				buffer.append(var);
			}
			buffer.append(" := ");
		}
		buffer.append(source);
		return buffer.toString();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.AssignmentStmt;
	}

	@Override
	public List<? extends IrElement> getChildren()
	{
		// Children are the destinations in list order followed by the source as the last element.
		List<IrElement> ret = new ArrayList<IrElement>(destination);
		ret.add(source);
		return ret;

	}
}
