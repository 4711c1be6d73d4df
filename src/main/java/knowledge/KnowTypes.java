/*
 * Keeps a map from AST nodes to types, filled by running AstTypeFinder over the program until a
 * pass makes no change. getTypeOf starts that fixed-point computation on a miss.
 */
package knowledge;

import ast.Ast;
import ast.type.Type;

import java.util.HashMap;
import java.util.Map;

// FIXME Do we need to know types?

/**
 * Only fully set types
 */
public class KnowTypes extends KnowledgeEntry {

	KnowledgeBase base;
	Map<Ast, Type> types;

	public KnowTypes() {
		types = new HashMap<Ast, Type>();
	}

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	/**
	 * All passes share one map, so types found in one pass feed the next; the result is the total
	 * number of changes, which is zero if nothing new was found.
	 */
	public int process() {
		int ret = 0;
		while (true) {
			AstTypeFinder finder = new AstTypeFinder(types);
			finder.visit(base.getPrg(), null);

			ret += finder.getChanges();
			if (finder.getChanges() == 0)
				return ret;
		}
	}

	public Type getTypeOf(Ast a) {
		if(!types.containsKey(a)){
			process();
		}
		// A node still missing after the fixed point is one no pass could type.
		if(!types.containsKey(a)){
			throw new RuntimeException(
					"No type found for: " + a + "(" + a.hashCode() + ")");
		}
		return types.get(a);
	}

}
