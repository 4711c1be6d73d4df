/*
 * calc must run before getDom, which otherwise returns an empty map. The entry comes from
 * FindEntry, and a depth-first walk from it numbers the vertices in postorder. The loop then
 * refines a tentative dominator for each vertex until nothing changes, using intersect to climb
 * two candidates to their common dominator.
 */
package graph;

import graph.algorithm.FindEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jgrapht.DirectedGraph;

/**
 * Immediate dominators as per Cooper, Harvey, Kennedy ("A Simple, Fast Dominance Algorithm").
 * The entry is the vertex without incoming edges and has no immediate dominator, so it is absent
 * from the result; vertices unreachable from the entry are absent too.
 */
public class Dominator<V, E> {
	private DirectedGraph<V, E> g;
	private HashMap<V, V> idom = new HashMap<>();

	public Dominator(DirectedGraph<V, E> graph) {
		this.g = graph;
	}

	public void calc() {
		V entry = FindEntry.getEntry(g);

		// reverse postorder numbering
		List<V> postorder = new ArrayList<>();
		// Only vertices reachable from the entry get a number, and only those can later receive a
		// dom entry.
		dfs(entry, new HashSet<V>(), postorder);
		HashMap<V, Integer> number = new HashMap<>();
		for (int i = 0; i < postorder.size(); i++)
			number.put(postorder.get(i), i);

		HashMap<V, V> dom = new HashMap<>();
		// The entry dominates itself, which stops intersect's upward climb at the entry.
		dom.put(entry, entry);

		boolean changed = true;
		while (changed) {
			changed = false;
			// reverse postorder without the entry, which is last in postorder
			for (int i = postorder.size() - 2; i >= 0; i--) {
				V b = postorder.get(i);
				V newIdom = null;
				for (E e : g.incomingEdgesOf(b)) {
					V p = g.getEdgeSource(e);
					// Predecessors without a dom entry yet, whether not processed or unreachable,
					// are skipped; the first processed one seeds the candidate.
					if (!dom.containsKey(p))
						continue;
					if (newIdom == null)
						newIdom = p;
					else
						newIdom = intersect(p, newIdom, dom, number);
				}
				// An identity comparison suffices, since candidates are always vertex objects
				// taken from the graph or from dom.
				if (dom.get(b) != newIdom) {
					dom.put(b, newIdom);
					changed = true;
				}
			}
		}

		// Removing the entry's self-mapping leaves exactly the vertices that have an immediate
		// dominator.
		dom.remove(entry);
		idom = dom;
	}

	private V intersect(V b1, V b2, HashMap<V, V> dom, HashMap<V, Integer> number) {
		V finger1 = b1;
		V finger2 = b2;
		while (finger1 != finger2) {
			// Higher postorder numbers lie closer to the entry, so the finger with the lower
			// number climbs one dominator at a time. Example: with fingers numbered 1 and 3 and
			// dom(1) numbered 2, finger1 moves to 2, and then to 3 if its dominator is numbered 3.
			while (number.get(finger1) < number.get(finger2))
				finger1 = dom.get(finger1);
			while (number.get(finger2) < number.get(finger1))
				finger2 = dom.get(finger2);
		}
		return finger1;
	}

	private void dfs(V v, HashSet<V> visited, List<V> postorder) {
		visited.add(v);
		for (E e : g.outgoingEdgesOf(v)) {
			V succ = g.getEdgeTarget(e);
			if (!visited.contains(succ))
				dfs(succ, visited, postorder);
		}
		// Appended after all successors are finished, which puts the entry last in postorder.
		postorder.add(v);
	}

	/**
	 * Maps every vertex reachable from the entry, except the entry, to its immediate dominator.
	 */
	public HashMap<V, V> getDom() {
		return idom;
	}
}
