/*
 * Turns each call expression that names its target only by address into a call bound to the
 * program function found at that address in the knowledge base. It keeps the call's parameters and
 * returns the new expression so the traversal can use it in place of the old one.
 */
package cfg.linker;

import cfg.Application;
import cfg.IrReplaceExprTraverser;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.expression.Expression;
import cfg.function.PrgFunction;

import knowledge.KnowFuncByAddr;
import knowledge.KnowledgeBase;

/**
 * Replaces CallExprUnlinked with CallExprLinked.
 */
public class FunctionLinker extends IrReplaceExprTraverser<Void> {

	private KnowFuncByAddr funcAddr;

	public static void link(Application prg) {
		new FunctionLinker(prg.getKb()).visitCollection(prg.getFunctions(), null);
	}

	public FunctionLinker(KnowledgeBase kb) {
		// The lookup table is fetched once per linker. The cast requires the knowledge base to
		// hold a KnowFuncByAddr entry under that class key.
		this.funcAddr = (KnowFuncByAddr) kb.getEntry(KnowFuncByAddr.class);
	}

	@Override
	protected Expression visitCallExprPointer(CallExprPointer expr, Void param) {
		return super.visitCallExprPointer(expr, param);
	}

	@Override
	protected Expression visitCallExprUnlinked(CallExprUnlinked expr, Void param) {
		PrgFunction func = funcAddr.findFunction(expr.getAddr());
		// An address with no known function aborts the whole link rather than leaving that call
		// unlinked.
		if (func == null)
			throw new RuntimeException("Function not found: " + expr);
		CallExprLinked ret = new CallExprLinked(func);
		ret.setParam(expr.getParam());
		return ret;
	}

}
