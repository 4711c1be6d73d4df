/*
 * Call node that pairs a FunctionRef with its argument expressions; both the target and the
 * contents of the list can change after construction.
 */
package ast.expression;

import java.util.List;

/**
 * Call of a function with a list of arguments.
 */
public class CallExpr extends Expression {
	private FunctionRef function;
	private List<Expression> param;

	public CallExpr(FunctionRef function, List<Expression> param) {
		this.function = function;
		this.param = param;
	}

	public FunctionRef getFunction() {
		return function;
	}

	public void setFunction(FunctionRef function) {
		this.function = function;
	}

	/**
	 * Returns the stored list itself; traversers replace its elements in place.
	 */
	public List<Expression> getParam() {
		return param;
	}

	@Override
	public String toString() {
		// The empty string makes the expression a string concatenation, and the list prints in
		// List form, e.g. f[a, 1].
		return function + "" + param;
	}
}
