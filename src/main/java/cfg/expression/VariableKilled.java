/*
 * Leaf reference to a variable name together with the Function whose call clobbered it. Both
 * fields are final, so a different killer needs a new node.
 */
package cfg.expression;

import cfg.IrElement;
import cfg.IrType;
import cfg.function.Function;
import cfg.variable.VariableName;

import java.util.LinkedList;
import java.util.List;

/**
 * Reference to a variable whose last definition was clobbered by a call of killer; a leaf.
 */
public class VariableKilled implements VariableRef
{
	private final VariableName name;
	private final Function killer;

	public VariableKilled(VariableName name, Function killer)
	{
		this.name = name;
		this.killer = killer;
	}
	@Override
	public VariableName getName()
	{
		return name;
	}
	public Function getKiller()
	{
		return killer;
	}

	@Override
	public String toString()
	{
		// Prints the name in quotes followed by the killer, e.g. 'x'(killed by f).
		return "'" + name + "'(killed by " + killer + ")";
	}
	@Override
	public IrType getIrType()
	{
		return IrType.VariableRefKilled;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// No children, so a tree walk visits neither the name nor the killer.
		return new LinkedList<IrElement>();
	}
}
