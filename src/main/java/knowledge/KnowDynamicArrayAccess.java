/*
 * At init, scans the program functions once and records variables whose array elements are indexed
 * by a non-constant or whose element address is taken. hasDynamicAccess then queries that set.
 */
package knowledge;

import cfg.variable.Variable;

import java.util.HashSet;

public class KnowDynamicArrayAccess extends KnowledgeEntry {
	private HashSet<Variable> dynamicAccess = new HashSet<Variable>();

	@Override
	public void init(KnowledgeBase base) {
		KnowDynamicArrayAccessVisitor visitor = new KnowDynamicArrayAccessVisitor(
				dynamicAccess);
		visitor.visit(base.getApp().getFunctions(), null);
	}

	public boolean hasDynamicAccess(Variable var) {
		return dynamicAccess.contains(var);
	}

}
