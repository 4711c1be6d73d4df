/*
 * Finds the one vertex with no incoming edges, throwing if none or several exist.
 */
package graph.algorithm;

import org.jgrapht.DirectedGraph;

public class FindEntry {

	// identify unique entry point
	public static <V, E> V getEntry(DirectedGraph<V, E> graph) {
		V entry = null;
		for (V vertex : graph.vertexSet())
			if (graph.inDegreeOf(vertex) == 0)
				if (entry != null)
					throw new RuntimeException("Only 1 entry point allowed");
				else
					entry = vertex;

		// Happens on an empty graph or when every vertex has predecessors.
		if (entry == null)
			throw new RuntimeException("Entry point not found");

		return entry;
	}

}
