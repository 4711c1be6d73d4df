package cfg.expression;

import cfg.IrElement;
import cfg.IrType;
import cfg.variable.VariableName;

import java.util.LinkedList;
import java.util.List;

/**
 *  Represents a VariableRef whose variable is not known yet (so the DataFlowAnalysis can be performed without data dependencies)
 *
 */
public class VariableRefUnlinked implements Expression, VariableRef
{
	/**
	 * Only the name is kept; no variable object is bound to it yet.
	 */
	private VariableName name;

	public VariableRefUnlinked(VariableName name)
	{
		this.name = name;
	}
	@Override
	public VariableName getName()
	{
		return name;
	}
	@Override
	public String toString()
	{
		return "'" + name.toString() + "'";
	}
	@Override
	public IrType getIrType()
	{
		return IrType.VariableRefUnlinked;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// A leaf with no children; a new empty list is returned on every call.
		return new LinkedList<IrElement>();
	}

}
