/*
 * Leaf IR element for a built-in callee; SystemFunctions creates one per kind. Unlike a library
 * function, it reports empty preserves and returns, so an analysis treats every register as
 * possibly changed by the call and none as carrying a result. The return type serves only as type
 * information.
 */
package cfg.function;

import ast.type.Type;

import cfg.IrElement;
import cfg.IrType;
import cfg.variable.VariableName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Pseudo function standing for an instruction (push, pop, ...) or for a function of the generated
 * support library. It returns no registers and preserves none.
 */
public class SysFunction extends Function
{
	private final String name;
	private final Type returnType;
	private final List<FuncProtParam> param;
	/**
	 * Nothing in this class adds to these two collections, so they stay empty unless a caller
	 * fills them.
	 */
	private final Collection<VariableName> preserves = new HashSet<VariableName>();
	private final List<VariableName> returns = new ArrayList<VariableName>();

	public SysFunction(String name, Type returnType, List<FuncProtParam> param)
	{
		this.name = name;
		this.returnType = returnType;
		this.param = param;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public Collection<VariableName> getPreserves()
	{
		return preserves;
	}
	@Override
	public List<VariableName> getReturns()
	{
		return returns;
	}
	@Override
	public Type getReturnType()
	{
		return returnType;
	}
	@Override
	public List<FuncProtParam> getParam()
	{
		return param;
	}

	@Override
	public String toString()
	{
		return name;
	}
	@Override
	public IrType getIrType()
	{
		return IrType.FuncSystem;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		return new LinkedList<IrElement>();
	}
}
