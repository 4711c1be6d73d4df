/*
 * Base for matchers that walk an IR token stream. parse installs the iterator, clears the error,
 * runs the subclass's doParse and then drops the stream, so the helpers below only work during
 * doParse. Each helper consumes a token when its type fits and otherwise records a message and
 * returns null, 0 or false without advancing. A null error after parse means the match succeeded.
 */
package cfg.matcher;

import cfg.IntConstant;
import cfg.IrItr;
import cfg.IrType;
import cfg.expression.CallExprLinked;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.VariableRef;
import cfg.function.Function;
import cfg.variable.Variable;
import cfg.variable.VariableName;

public abstract class Matcher {

	protected IrItr stream;
	private String error;

	public String getError() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}

	protected void wrongToken(IrType expected) {
		error = "Wrong token: " + stream.peek().getIrType() + ", expected: "
				+ expected;
	}

	protected void doError(String message, Object expected) {
		error = message + ": " + stream.peek() + ", expeted: " + expected;
	}

	/**
	 * An earlier error is kept rather than replaced by the end-of-stream message.
	 */
	protected void checkForEnd() {
		if (hasError())
			return;
		if (stream.hasNext())
			error = "Expected end of stream but found: " + stream.peek();
	}

	public void parse(IrItr itr) {
		this.stream = itr;
		error = null;
		doParse();
		stream = null;
	}

	protected abstract void doParse();

	/**
	 * A mismatch returns false without setting an error, so a caller can try another form.
	 */
	protected boolean parseFuncRefLinked(Function func) {
		if (stream.peek().getIrType() == IrType.CallExprLinked)
			if (((CallExprLinked) stream.peek()).getFunc() == func) {
				stream.next();
				return true;
			}
		return false;
	}

	protected VariableName parseVarDef() {
		if( stream.peek().getIrType() == IrType.Variable )
			return ((Variable) stream.next()).getName();
		wrongToken(IrType.Variable);
		return null;
	}
	
	protected VariableName parseVarRef() {
		switch (stream.peek().getIrType()) {
		case VariableRefLinked:
		case VariableRefKilled:
		case VariableRefUnlinked:
			return ((VariableRef) stream.next()).getName();
		default:
			wrongToken(IrType.VariableRefUnlinked);
			return null;
		}
	}

	/**
	 * 0 is also returned on a mismatch, so callers must check hasError to tell it from a real
	 * zero.
	 */
	protected long parseIntConstant() {
		if (stream.peek().getIrType() == IrType.IntConstant)
			return ((IntConstant) stream.next()).getValue();
		wrongToken(IrType.IntConstant);
		return 0;
	}
	
	protected IntegerOp parseIntegerExpr() {
		if( stream.peek().getIrType() == IrType.IntegerExpr )
			return ((IntegerExpr) stream.next()).getOp();
		wrongToken( IrType.IntegerExpr );
		return null;
	}

	/**
	 * A run of zero tokens is allowed and records no error.
	 */
	protected int removeTokens( IrType type ) {
		int count = 0;
		while( stream.peek().getIrType() == type ) {
			stream.next();
			count++;
		}
		return count;
	}
	
	protected boolean removeToken(IrType type) {
		if (stream.peek().getIrType() != type) {
			wrongToken(type);
			return false;
		}
		stream.next();
		return true;
	}

	/**
	 * Only variable references can be skipped; any other token throws instead of setting the
	 * error.
	 */
	protected void skipExpr() {
		switch (stream.peek().getIrType()) {
		case VariableRefLinked:
		case VariableRefKilled:
		case VariableRefUnlinked:
			stream.next();
			break;
		default:
			throw new RuntimeException("Unknown expression: "
					+ stream.peek().getIrType());
		}
	}
        
}
