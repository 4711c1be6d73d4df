/*
 * Wraps a call expression so a call can stand as a statement; its text form is the call's own
 * text.
 */
package ast.statement;

import ast.expression.CallExpr;

public class CallStmt extends Statement {
	private CallExpr call;

	public CallStmt(CallExpr call) {
		this.call = call;
	}

	public CallExpr getCall() {
		return call;
	}

	public void setCall(CallExpr call) {
		this.call = call;
	}

	@Override
	public String toString() {
		return call.toString();
	}
}
