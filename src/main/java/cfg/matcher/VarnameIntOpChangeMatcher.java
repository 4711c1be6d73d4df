/*
 * Checks that a statement changes one known variable by a constant amount, and exposes the
 * operator and the amount afterwards. Example: "x := x + 4" for x yields Add and 4.
 */
package cfg.matcher;

import cfg.IrType;
import cfg.expression.IntegerOp;
import cfg.variable.VariableName;

/**
 * Matches "name := name op const" for one given variable name; flag definitions may follow the
 * destination.
 */
public class VarnameIntOpChangeMatcher extends Matcher {
	private VariableName name;
	private IntegerOp op;
	private long value;

	public VarnameIntOpChangeMatcher(VariableName name) {
		this.name = name;
	}

	public IntegerOp getOp() {
		return op;
	}

	public long getValue() {
		return value;
	}

	@Override
	protected void doParse() {
		op = null;
		value = 0;
		if (!removeToken(IrType.AssignmentStmt))
			return;
		VariableName def = parseVarDef();
		if (hasError())
			return;
		// Compared by identity of the name object, as in the other matchers.
		if (def != name) {
			doError("Wrong destination", name);
			return;
		}
		removeTokens(IrType.Variable);
		op = parseIntegerExpr();
		if (hasError())
			return;
		VariableName ref = parseVarRef();
		if (hasError())
			return;
		// This check rejects "x := y + 4" even though its shape fits.
		if (ref != name) {
			doError("Wrong variable", name);
			return;
		}
		value = parseIntConstant();
		if (hasError())
			return;
		checkForEnd();
	}
}
