/*
 * Gives, for each variable, the set of statements that refer to it through a linked variable
 * reference. KnowReferenceesVisitor builds the map lazily over all application functions and
 * rebuilds it on any miss. Variables that are defined but never referenced map to an empty set.
 */
package knowledge;

import cfg.statement.Statement;
import cfg.variable.Variable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KnowReferencees extends KnowledgeEntry {

	private Map<Variable, Set<Statement>> map;
	private KnowledgeBase base;

	public KnowReferencees() {
		map = new HashMap<>();
	}

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	private void rebuild() {
		map = new HashMap<>();
		KnowOwner kOwner = base.getEntry(KnowOwner.class);
		new KnowReferenceesVisitor(map, kOwner).visit(base.getApp().getFunctions(),
				null);
	}

	public Set<Statement> getReferencees(Variable var) {
		if (!map.containsKey(var))
			rebuild();

		// A variable the traversal never reached, neither defined nor referenced, raises an
		// exception after the rebuild.
		if (!map.containsKey(var))
			throw new RuntimeException(
					"Can not find definition of variable: " + var);

		return map.get(var);
	}

}
