/*
 * Finds the unresolved expressions in an IR tree: unlinked and killed variable references plus
 * unlinked and pointer calls. Each query runs a fresh traversal, with no caching.
 */
package knowledge;

import cfg.expression.Expression;

import java.util.HashSet;
import java.util.Set;

public class KnowUnlinked extends KnowledgeEntry {

	@Override
	public void init(KnowledgeBase base) {

	}

	public Set<Expression> getUnlinked(Object func) {
		KnowUnlinkedVisitor visitor = new KnowUnlinkedVisitor();
		visitor.visit(func, null);

		Set<Expression> ret = new HashSet<>();
		ret.addAll(visitor.getVarref());
		ret.addAll(visitor.getCall());

		return ret;
	}

	/**
	 * Runs the full collection even though only emptiness is used.
	 */
	public boolean hasUnlinked(Object func) {
		return !getUnlinked(func).isEmpty();
	}

}
