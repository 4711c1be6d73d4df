/*
 * Implements a directed graph on the JGraphT DirectedGraph interface. Each vertex owns an outgoing
 * and an incoming edge set in two parallel maps, and a global set holds every edge. addEdge
 * updates all three together so that they agree. Query methods return read-only views that stay
 * backed by these live sets.
 */
package graph;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;

/**
 * Directed graph with per-vertex incidence sets. Edges are added pre-built and carry their own
 * end points. Vertices must be added before edges that reference them. Iteration follows insertion
 * order.
 */
public class BaseGraph<V, E extends Edge<V>> implements DirectedGraph<V, E> {
	/**
	 * The keys of outgoing form the vertex set; incoming always gets the same keys in addVertex.
	 */
	private LinkedHashMap<V, Set<E>> outgoing = new LinkedHashMap<>();
	private LinkedHashMap<V, Set<E>> incoming = new LinkedHashMap<>();
	private Set<E> edges = new LinkedHashSet<>();

	public BaseGraph() {
	}

	/**
	 * There is no edge factory; use addEdge(V, V, E).
	 */
	@Override
	public E addEdge(V src, V dst) {
		throw new RuntimeException("Not yet implemented");
	}

	/**
	 * Returns false and changes nothing if an equal edge is already in the graph.
	 */
	@Override
	public boolean addEdge(V src, V dst, E edge) {
		assert (containsVertex(src));
		assert (containsVertex(dst));
		// Endpoints are compared by identity, so the edge must carry the very vertex objects
		// passed in.
		assert (edge.getSrc() == src);
		assert (edge.getDst() == dst);
		// Duplicate detection relies on the edge class's equals; with identity equality, only the
		// same edge object counts as a duplicate.
		if (edges.contains(edge))
			return false;
		edges.add(edge);
		// Both vertices must already be present, since get returns null for a vertex that was
		// never added.
		outgoing.get(src).add(edge);
		incoming.get(dst).add(edge);
		return true;
	}

	@Override
	public boolean addVertex(V vertex) {
		// Adding a vertex that is already present keeps its incidence sets, so its existing edges
		// survive.
		if (outgoing.containsKey(vertex))
			return false;
		outgoing.put(vertex, new LinkedHashSet<E>());
		incoming.put(vertex, new LinkedHashSet<E>());
		return true;
	}

	@Override
	public boolean containsEdge(E edge) {
		return edges.contains(edge);
	}

	@Override
	public boolean containsEdge(V src, V dst) {
		// Linear in the out-degree of src; destinations are compared with equals here, unlike the
		// identity asserts in addEdge.
		if (!outgoing.containsKey(src))
			return false;
		for (E e : outgoing.get(src))
			if (e.getDst().equals(dst))
				return true;
		return false;
	}

	@Override
	public boolean containsVertex(V vertex) {
		return outgoing.containsKey(vertex);
	}

	@Override
	public Set<E> edgeSet() {
		// A read-only view of the live set, so later additions show through it.
		return Collections.unmodifiableSet(edges);
	}

	@Override
	public Set<E> edgesOf(V vertex) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<E> getAllEdges(V src, V dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public E getEdge(V src, V dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public EdgeFactory<V, E> getEdgeFactory() {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public V getEdgeSource(E edge) {
		return edge.getSrc();
	}

	@Override
	public V getEdgeTarget(E edge) {
		return edge.getDst();
	}

	@Override
	public double getEdgeWeight(E edge) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeAllEdges(Collection<? extends E> edges) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<E> removeAllEdges(V src, V dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeAllVertices(Collection<? extends V> vertices) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public E removeEdge(V src, V dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeEdge(E edge) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeVertex(V vertex) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<V> vertexSet() {
		// The key view of outgoing, in insertion order.
		return Collections.unmodifiableSet(outgoing.keySet());
	}

	@Override
	public int inDegreeOf(V vertex) {
		// An unknown vertex has no entry in incoming, so get returns null and size throws
		// NullPointerException; the other incidence queries behave the same.
		return incoming.get(vertex).size();
	}

	@Override
	public Set<E> incomingEdgesOf(V vertex) {
		return Collections.unmodifiableSet(incoming.get(vertex));
	}

	@Override
	public int outDegreeOf(V vertex) {
		return outgoing.get(vertex).size();
	}

	@Override
	public Set<E> outgoingEdgesOf(V vertex) {
		return Collections.unmodifiableSet(outgoing.get(vertex));
	}
}
