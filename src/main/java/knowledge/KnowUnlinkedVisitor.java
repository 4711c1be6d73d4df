/*
 * Collects the expressions not yet resolved to a target during a traversal: unlinked and pointer
 * calls go into one set, and unlinked and killed variable references into another. Linked calls
 * and linked references are not collected.
 */
package knowledge;

import cfg.IrTraverser;
import cfg.expression.CallExpr;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.expression.VariableKilled;
import cfg.expression.VariableRef;
import cfg.expression.VariableRefUnlinked;

import java.util.HashSet;
import java.util.Set;

class KnowUnlinkedVisitor extends IrTraverser<Void, Void> {

	private Set<VariableRef> varref;
	private Set<CallExpr> call;

	public KnowUnlinkedVisitor() {
		varref = new HashSet<>();
		call = new HashSet<>();
	}

	public Set<VariableRef> getVarref() {
		return varref;
	}

	public Set<CallExpr> getCall() {
		return call;
	}

	@Override
	protected Void visitCallExprUnlinked(CallExprUnlinked expr,
			Void param) {
		call.add(expr);
		// Each override still hands the expression to the default traversal, so unresolved items
		// nested in its operands are also found.
		return super.visitCallExprUnlinked(expr, null);
	}

	@Override
	protected Void visitCallExprPointer(CallExprPointer expr, Void param) {
		call.add(expr);
		return super.visitCallExprPointer(expr, null);
	}

	@Override
	protected Void visitVariableRefUnlinked(VariableRefUnlinked ref, Void dummy) {
		varref.add(ref);
		return super.visitVariableRefUnlinked(ref, null);
	}

	@Override
	protected Void visitVariableKilled(VariableKilled ref, Void dummy) {
		varref.add(ref);
		return super.visitVariableKilled(ref, null);
	}

}
