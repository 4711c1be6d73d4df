/*
 * Models a library callee as a leaf of the control-flow IR. The constructor fixes the name, the
 * signature and whether control comes back, and it derives the returned registers from the return
 * type. Analyses ask getPreserves and getReturns which registers survive a call and which carry
 * its result, and the no-return matcher reads doesReturn.
 */
package cfg.function;

import ast.type.Type;

import cfg.IrElement;
import cfg.IrType;
import cfg.variable.VariableName;

import disassembler.diStorm3.Registers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Dynamically linked library function, known by name. A value is returned in EAX unless the return
 * type is Void; the callee-saved registers of cdecl are preserved.
 */
public class LibFunction extends Function
{
	private final String name;
	private final Type returnType;
	private final List<FuncProtParam> param;
	private final boolean doesReturn;
	/**
	 * Taken from Cdecl once per instance; getPreserves hands out this same collection.
	 */
	private final Collection<VariableName> preserves = Cdecl.getPreserves();
	private final List<VariableName> returns = new ArrayList<VariableName>();

	public LibFunction(String name, Type returnType, List<FuncProtParam> param, boolean doesReturn)
	{
		this.name = name;
		this.returnType = returnType;
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getParam.
		this.param = param;
		this.doesReturn = doesReturn;
		// Type.Void is compared by identity, so any other return type, Generic included, gives EAX
		// as the single returned register; a void function keeps an empty list.
		if (returnType != Type.Void)
			returns.add(Registers.EAX);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * False for functions such as exit that never come back to the caller.
	 */
	public boolean doesReturn()
	{
		return doesReturn;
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
		return IrType.FuncLibrary;
	}
	@Override
	public List<? extends IrElement> getChildren()
	{
		// A fresh empty list on every call, so a caller that fills it does not change what later
		// calls return.
		return new LinkedList<IrElement>();
	}
}
