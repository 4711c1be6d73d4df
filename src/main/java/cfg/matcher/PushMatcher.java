/*
 * Returns the name of the pushed variable. Unlike pop, no destination tokens are skipped here, so
 * the call must follow the assignment token directly.
 */
package cfg.matcher;

import cfg.IrType;
import cfg.function.system.SystemFunctions;
import cfg.variable.VariableName;

/**
 * Matches "push var": an assignment without destinations whose source is the push call with a
 * single variable reference as parameter.
 */
public class PushMatcher extends Matcher {
	private VariableName variable;

	public VariableName getVariable() {
		return variable;
	}

	@Override
	protected void doParse() {
		// Reset so that a parse stopping early leaves null.
		variable = null;
		if (!removeToken(IrType.AssignmentStmt))
			return;
		if (!parseFuncRefLinked(SystemFunctions.push)) {
			doError("Expected call", SystemFunctions.push);
			return;
		}
		variable = parseVarRef();
		if (hasError())
			return;
		checkForEnd();
	}
}
