/*
 * Return statement node. retval holds the value and function holds the enclosing PrgFunc, which
 * stays null until setFunction is called.
 */
package ast.statement;

import ast.PrgFunc;
import ast.expression.Expression;

/**
 * Return from the function. A void return has a NullExpr as value. The function is set by the
 * variable linker.
 */
public class RetStmt extends Statement {
	private Expression retval;
	private PrgFunc function;

	/**
	 * Only the value is given here; the link back to the function is set separately.
	 */
	public RetStmt(Expression retval) {
		this.retval = retval;
	}

	public Expression getRetval() {
		return retval;
	}

	public void setRetval(Expression retval) {
		this.retval = retval;
	}

	public PrgFunc getFunction() {
		return function;
	}

	public void setFunction(PrgFunc function) {
		this.function = function;
	}

	@Override
	public String toString() {
		// Prints only the value, e.g. return x, and not the function.
		return "return " + retval;
	}
}
