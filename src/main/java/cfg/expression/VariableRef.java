package cfg.expression;

import cfg.variable.VariableName;

/**
 * A reference to a known variable, used in expressions. WARNING! This class
 * represents all kinds of variables, be it temporary variables, intern memory
 * references or registers. Using an array offset is also allowed here.
 */
public interface VariableRef extends Expression
{
	/**
	 * The name identifies the register, temporary or memory reference meant.
	 */
	public VariableName getName();
}
