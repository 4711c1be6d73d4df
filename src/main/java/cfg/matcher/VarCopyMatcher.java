/*
 * The expected pair comes from the constructor, and doParse only checks the stream against it, so
 * getDst and getSrc return what was asked for, not what was parsed.
 */
package cfg.matcher;

import cfg.IrType;
import cfg.variable.VariableName;

/**
 * Matches the copy "dst := src" of one given variable into another.
 */
public class VarCopyMatcher extends Matcher {
	private VariableName dst;
	private VariableName src;

	public VarCopyMatcher(VariableName dst, VariableName src) {
		this.dst = dst;
		this.src = src;
	}

	public VariableName getDst() {
		return dst;
	}

	public VariableName getSrc() {
		return src;
	}

	@Override
	protected void doParse() {
		if (!removeToken(IrType.AssignmentStmt))
			return;
		VariableName def = parseVarDef();
		if (hasError())
			return;
		// Names are compared by identity, so an equal but distinct VariableName object counts as a
		// different destination.
		if (def != dst) {
			doError("Wrong destination", dst);
			return;
		}
		// Skips flag definitions that follow the destination.
		removeTokens(IrType.Variable);
		VariableName ref = parseVarRef();
		if (hasError())
			return;
		if (ref != src) {
			doError("Wrong source", src);
			return;
		}
		checkForEnd();
	}
}
