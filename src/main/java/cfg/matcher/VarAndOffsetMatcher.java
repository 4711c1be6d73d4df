/*
 * Reads the operand in prefix order: an optional IntegerExpr token with its operator, then the
 * base reference, then the constant. getVar returns either a variable object or a VariableName, so
 * callers must check its type.
 */
package cfg.matcher;

import cfg.IrElement;
import cfg.IrType;
import cfg.expression.IntegerOp;
import cfg.expression.VariableRef;
import cfg.expression.VariableRefLinked;

/**
 * Splits an address expression "ref" or "ref +/- const" into a base and a constant offset. The
 * base of a linked reference is the referenced variable itself, otherwise the variable name.
 */
public class VarAndOffsetMatcher extends Matcher {
	private Object var;
	private long offset;

	public Object getVar() {
		return var;
	}

	public long getOffset() {
		return offset;
	}

	@Override
	protected void doParse() {
		var = null;
		offset = 0;
		IntegerOp op = null;
		// Only peeked at, so a plain reference with no operator falls through with op null and
		// offset 0.
		if (stream.peek().getIrType() == IrType.IntegerExpr) {
			op = parseIntegerExpr();
			if (op != IntegerOp.Add && op != IntegerOp.Sub) {
				doError("Unsupported operation", "Add or Sub");
				return;
			}
		}
		var = parseBase();
		if (hasError())
			return;
		if (op != null) {
			long value = parseIntConstant();
			if (hasError())
				return;
			// Example: "ref - 8" gives offset -8 and "ref + 8" gives 8.
			offset = (op == IntegerOp.Sub) ? -value : value;
		}
		checkForEnd();
	}

	private Object parseBase() {
		IrElement token = stream.peek();
		switch (token.getIrType()) {
		case VariableRefLinked:
			stream.next();
			return ((VariableRefLinked) token).getReference();
		case VariableRefKilled:
		case VariableRefUnlinked:
			stream.next();
			return ((VariableRef) token).getName();
		default:
			// Reports the unlinked reference type as the expected token.
			wrongToken(IrType.VariableRefUnlinked);
			return null;
		}
	}
}
