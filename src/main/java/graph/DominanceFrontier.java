/*
 * Finds each vertex's dominance frontier in a directed graph from a given map of immediate
 * dominators. calc must run before getDf or dump, because calc creates the per-vertex sets that
 * dump reads.
 */
package graph;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;

import org.jgrapht.DirectedGraph;

public class DominanceFrontier<V,E> {
	private DirectedGraph<V,E> g;
	private HashMap<V,V> idom;
	private HashMap<V,HashSet<V>> df;
	
	public DominanceFrontier(DirectedGraph<V,E> g, HashMap<V,V> idom) {
		df = new HashMap<>();
		this.g = g;
		this.idom = idom;
	}
	
	/**
	 * Calculate the dominance frontier as per Cooper, Harvey, Kennedy
	 */
	public void calc() {
		
		for (V v : g.vertexSet()) {
			df.put(v, new HashSet<V>());
		}

		for (V v : g.vertexSet()) {
			// Only vertices with several predecessors can join any frontier.
			if (g.inDegreeOf(v) > 1) {
				for (E e : g.incomingEdgesOf(v)) {
					V pred = g.getEdgeSource(e);
					V runner = pred;
					V idom_v = idom.get(v);
					// Climbs the dominator tree from the predecessor, adding v to each vertex
					// passed before reaching v's idom.
					while (runner != idom_v) {
						df.get(runner).add(v);
						runner = idom.get(runner);
					}
				}
			}
		}
	}
	
	public HashMap<V,HashSet<V>> getDf() {
		return df;
	}
	
	public void dump(PrintStream out) {
		out.println("Dominance Frontier");
		for (V v : g.vertexSet()) {
			out.print(v);
			out.print(":");
			for (V u : df.get(v)) {
				out.print(" ");
				out.print(u);
			}
			out.println();	
		}
	}
}
