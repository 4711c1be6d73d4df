/*
 * Decides whether control falls through after a statement. doParse starts from "returns" and
 * changes that answer only when the stream holds an assignment whose source is a linked call to a
 * non-returning callee.
 */
package cfg.matcher;

import cfg.IrType;
import cfg.expression.CallExprLinked;
import cfg.function.Function;
import cfg.function.LibFunction;
import cfg.function.system.SystemFunctions;

/**
 * Matches an assignment whose source is a linked call and tells whether the callee returns.
 * Library functions answer themselves, halt never returns, every other callee does.
 */
public class NoretCallMatcher extends Matcher {
	private boolean doesReturn;

	public boolean doesReturn() {
		return doesReturn;
	}

	@Override
	protected void doParse() {
		// Reset first, so any early exit, including a non-assignment or a wrong token, leaves the
		// answer "returns".
		doesReturn = true;
		if (!removeToken(IrType.AssignmentStmt))
			return;
		// Skips any destination variables, so a call with a result and a call without one both
		// match.
		removeTokens(IrType.Variable);
		if (stream.peek().getIrType() != IrType.CallExprLinked) {
			wrongToken(IrType.CallExprLinked);
			return;
		}
		Function func = ((CallExprLinked) stream.next()).getFunc();
		if (func instanceof LibFunction)
			doesReturn = ((LibFunction) func).doesReturn();
		else if (func == SystemFunctions.halt)
			doesReturn = false;
		// The parameters are not inspected.
		while (stream.hasNext())
			stream.next();
		checkForEnd();
	}
}
