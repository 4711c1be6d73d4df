/*
 * Walks an IR subtree and reports whether it contains any call expression, whether linked,
 * unlinked or through a pointer. The static helper builds a fresh visitor for each query, so the
 * flag never carries over from an earlier tree.
 */
package knowledge;

import cfg.IrElement;
import cfg.IrTraverser;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;

class KnowFuncCallVisitor extends IrTraverser<Void, Void> {

	public static boolean hasFuncCall(IrElement ir) {
		KnowFuncCallVisitor vis = new KnowFuncCallVisitor();
		vis.visit(ir, null);
		return vis.hasFuncCall();
	}

	private boolean hasFuncCall = false;

	public boolean hasFuncCall() {
		return hasFuncCall;
	}

	/**
	 * The flag is set without descending into the call's operands, since one call already settles
	 * the answer.
	 */
	@Override
	protected Void visitCallExprLinked(CallExprLinked call, Void param) {
		hasFuncCall = true;
		return null;
	}

	@Override
	protected Void visitCallExprUnlinked(CallExprUnlinked call, Void param) {
		hasFuncCall = true;
		return null;
	}

	@Override
	protected Void visitCallExprPointer(CallExprPointer call, Void param) {
		hasFuncCall = true;
		return null;
	}

}
