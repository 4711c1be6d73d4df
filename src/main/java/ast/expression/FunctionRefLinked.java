/*
 * Function reference already bound to a Function object; it prints as the function's name, read at
 * print time.
 */
package ast.expression;

import ast.Function;

/**
 * Reference to a known function.
 */
public class FunctionRefLinked extends FunctionRef {
	private final Function func;

	public FunctionRefLinked(Function func) {
		this.func = func;
	}

	public Function getFunc() {
		return func;
	}

	@Override
	public String toString() {
		return func.getName();
	}
}
