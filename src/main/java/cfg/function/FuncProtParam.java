package cfg.function;

import ast.type.Type;

/**
 * Representation of a function parameter that is oriented to the c function prototype.
 */
public final class FuncProtParam
{
	/**
	 * Both fields are final and set once in the constructor.
	 */
	public final String name;
	public final Type type;
	
	public FuncProtParam(String name, Type type)
	{
		this.name = name;
		this.type = type;
	}
}
