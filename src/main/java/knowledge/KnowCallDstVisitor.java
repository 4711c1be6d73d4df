/*
 * Collects the target of each linked call met during an IR traversal into one set. It then hands
 * the call to the inherited visit so the traversal carries on.
 */
package knowledge;

import cfg.IrTraverser;
import cfg.expression.CallExprLinked;
import cfg.function.Function;

import java.util.HashSet;
import java.util.Set;

class KnowCallDstVisitor extends IrTraverser<Void, Void> {
	private Set<Function> dst = new HashSet<Function>();

	public Set<Function> getDst() {
		return dst;
	}

	@Override
	protected Void visitCallExprLinked(CallExprLinked ast, Void param) {
		dst.add(ast.getFunc());
		return super.visitCallExprLinked(ast, param);
	}
}
