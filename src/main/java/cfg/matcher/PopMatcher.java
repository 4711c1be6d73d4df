/*
 * Recognises the statement produced for a pop and exposes the destination name; check hasError
 * before using getVariable.
 */
package cfg.matcher;

import cfg.IrType;
import cfg.function.system.SystemFunctions;
import cfg.variable.VariableName;

/**
 * Matches "var := pop()", where flag definitions may follow the popped variable.
 */
public class PopMatcher extends Matcher {
	private VariableName variable;

	public VariableName getVariable() {
		return variable;
	}

	@Override
	protected void doParse() {
		// Cleared so that a failed parse, or a non-assignment, reports null instead of the
		// previous match's variable.
		variable = null;
		if (!removeToken(IrType.AssignmentStmt))
			return;
		variable = parseVarDef();
		if (hasError())
			return;
		removeTokens(IrType.Variable);
		if (!parseFuncRefLinked(SystemFunctions.pop)) {
			doError("Expected call", SystemFunctions.pop);
			return;
		}
		checkForEnd();
	}
}
