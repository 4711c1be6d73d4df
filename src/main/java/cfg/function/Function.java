/*
 * Base of every callable in the IR. Subclasses state which variable names survive a call and which
 * hold its results, along with the return type and the prototype parameters. With these, code
 * holding a call can tell which variable values are still valid after it returns.
 */
package cfg.function;

import ast.type.Type;

import cfg.IrElement;
import cfg.variable.VariableName;

import java.util.Collection;
import java.util.List;

/**
 * A callable function of the IR: program, library or system function.
 */
public abstract class Function implements IrElement
{
	/**
	 * Variables (registers) whose value survives a call of this function.
	 */
	public abstract Collection<VariableName> getPreserves();

	/**
	 * Variables (registers) in which this function returns values.
	 */
	public abstract List<VariableName> getReturns();

	/**
	 * Uses the tree's Type, so the IR and the tree share one type vocabulary.
	 */
	public abstract Type getReturnType();

	/**
	 * Parameters of the prototype, not the argument expressions of any call.
	 */
	public abstract List<FuncProtParam> getParam();
}
