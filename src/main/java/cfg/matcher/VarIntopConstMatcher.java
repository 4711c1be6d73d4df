/*
 * Matches a bare expression, not a statement: the operator token first, then the variable
 * reference, then the constant. Any integer operator is accepted and exposed through getOp.
 */
package cfg.matcher;

import cfg.expression.IntegerOp;
import cfg.variable.VariableName;

/**
 * Matches the expression "var op const", with the variable reference on the left.
 */
public class VarIntopConstMatcher extends Matcher {
	private VariableName var;
	private IntegerOp op;
	private long value;

	public VariableName getVar() {
		return var;
	}

	public IntegerOp getOp() {
		return op;
	}

	public long getValue() {
		return value;
	}

	@Override
	protected void doParse() {
		var = null;
		value = 0;
		// The operator comes first because the expression is stored operator-first; "x - 4"
		// arrives as Sub, x, 4.
		op = parseIntegerExpr();
		if (hasError())
			return;
		var = parseVarRef();
		if (hasError())
			return;
		value = parseIntConstant();
		if (hasError())
			return;
		checkForEnd();
	}
}
