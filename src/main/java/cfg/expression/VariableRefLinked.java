/*
 * IR reference to a Variable definition; its name and its printed text are both read from that
 * Variable when asked.
 */
package cfg.expression;

import cfg.IrElement;
import cfg.IrType;
import cfg.variable.Variable;
import cfg.variable.VariableName;

import java.util.LinkedList;
import java.util.List;

/**
 * Reference to a known variable definition. A leaf: the referenced variable is not a child.
 */
public class VariableRefLinked implements VariableRef
{
	private final Variable reference;

	public VariableRefLinked(Variable reference)
	{
		this.reference = reference;
	}
	public Variable getReference()
	{
		return reference;
	}
	@Override
	public VariableName getName()
	{
		// Delegates to the Variable on every call rather than storing the name.
		return reference.getName();
	}

	@Override
	public String toString()
	{
		return reference.toString();
	}
	@Override
	public IrType getIrType()
	{
		return IrType.VariableRefLinked;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// Empty, so a tree walk does not reach the referenced Variable through this node.
		return new LinkedList<IrElement>();
	}
}
