/*
 * Computes, for each function, the set of variables a call to it may overwrite: its own local
 * kills, plus those of the functions it calls, transitively, minus the variables it declares
 * preserved. Results are computed on first query and cached per starting function. init must run
 * first, because the walk fetches KnowLocalKilled and KnowCallDst from the knowledge base.
 */
package knowledge;

import cfg.function.Function;
import cfg.variable.VariableName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class KnowKilledByFunction extends KnowledgeEntry {

	private HashMap<Function, Set<VariableName>> killed;
	private KnowledgeBase base;

	public KnowKilledByFunction() {
		killed = new HashMap<>();
	}

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	private void addFunc(Function start) {
		HashMap<Function, Set<VariableName>> visited = new HashMap<>();
		dfs(start, visited);
		// Only the start function's set is cached, because in a cyclic call graph the sets of
		// callees met during the walk may still be partial.
		killed.put(start, visited.get(start));
	}

	public Set<VariableName> getKilled(Function func) {
		if (!killed.containsKey(func))
			addFunc(func);

		if (!killed.containsKey(func))
			throw new RuntimeException(
					"Can not find \"killed\" entry for function: " + func);

		return killed.get(func);
	}

	private Set<VariableName> dfs(Function function,
			HashMap<Function, Set<VariableName>> visited) {
		KnowLocalKilled kLocalKilled = base.getEntry(KnowLocalKilled.class);
		KnowCallDst kCallDst = base.getEntry(KnowCallDst.class);

		Set<VariableName> ret = new HashSet<>();
		ret.addAll(kLocalKilled.getKills(function));
		// The set is registered before the callees are walked, so a recursive call finds it in
		// visited and stops; it then merges a set that is still being filled.
		visited.put(function, ret);

		for (Function call : kCallDst.getCallDst(function)) {
			if (!visited.containsKey(call)) {
				dfs(call, visited);
				assert (visited.containsKey(call));
			}
			ret.addAll(visited.get(call));
		}

		// Removal happens after merging, so a preserved variable is hidden even when a callee
		// kills it; since ret is the object stored in visited, callers merge the reduced set.
		ret.removeAll(function.getPreserves());

		return ret;
	}

}
