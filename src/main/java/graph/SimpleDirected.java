/*
 * Keeps a directed graph as two hash sets, one of vertices and one of SimpleEdge pairs, and
 * answers the DirectedGraph queries from them. Edges are values: a new SimpleEdge with the same
 * endpoints equals a stored one, so lookups build a fresh pair instead of searching. Incoming and
 * outgoing edges, and the degrees built on them, come from a full scan of the edge set on every
 * call. Each of these calls therefore costs time linear in the number of edges. Vertices must be
 * added before the edges that join them.
 */
package graph;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;

/**
 * Directed graph kept as flat vertex and edge sets; degree and incidence queries scan all edges.
 */
public class SimpleDirected<V> implements DirectedGraph<V,SimpleEdge<V>> {
	
	/**
	 * Returned as is by vertexSet, so changes made through that set change the graph.
	 */
	Set<V> vertices;
	
	/**
	 * Two edges with equal endpoints count as one here, because SimpleEdge takes Pair's value
	 * equality; edgeSet returns this set itself.
	 */
	Set<SimpleEdge<V>> edges;


 	public SimpleDirected() {
 		vertices = new HashSet<>();
 		edges = new HashSet<>();
 	}
 	
	@Override
	public SimpleEdge<V> addEdge(V arg0, V arg1) {
		// Endpoints must be added first; these checks run only with assertions enabled.
		assert(vertices.contains(arg0));
		assert(vertices.contains(arg1));
		SimpleEdge<V> edge = new SimpleEdge<V>(arg0,arg1);
		// Duplicate edges are dropped only as far as SimpleEdge's equals treats them as matching.
		edges.add(edge);
		// This is the new object even when an equal edge was already stored and the add was
		// ignored.
		return edge;
	}

	@Override
	public boolean addEdge(V arg0, V arg1, SimpleEdge<V> arg2) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean addVertex(V arg0) {
		// False when an equal vertex is already present, as Set.add reports.
		return vertices.add(arg0);
	}

	@Override
	public boolean containsEdge(SimpleEdge<V> arg0) {
		return edges.contains(arg0);
	}
	
	public boolean containsEdge(V arg0, V arg1) {
		// For example, after addEdge(a, b) this is true for (a, b) and false for (b, a). Unlike
		// the incidence scans, it matches vertices by equals through the hash set.
		return containsEdge(new SimpleEdge<V>(arg0, arg1));
	}

	@Override
	public boolean containsVertex(V arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<SimpleEdge<V>> edgeSet() {
		return edges;
	}

	@Override
	public Set<SimpleEdge<V>> edgesOf(V arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<SimpleEdge<V>> getAllEdges(V arg0, V arg1) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public SimpleEdge<V> getEdge(V arg0, V arg1) {
		// Returns a new SimpleEdge, not the stored one; the assertion only checks that an equal
		// one is in the set.
		SimpleEdge<V> edge = new SimpleEdge<V>(arg0, arg1);
		assert(containsEdge(edge));
		return edge;
	}

	@Override
	public EdgeFactory<V, SimpleEdge<V>> getEdgeFactory() {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public V getEdgeSource(SimpleEdge<V> arg0) {
		return arg0.getSrc();
	}

	@Override
	public V getEdgeTarget(SimpleEdge<V> arg0) {
		return arg0.getDst();
	}

	@Override
	public double getEdgeWeight(SimpleEdge<V> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeAllEdges(Collection<? extends SimpleEdge<V>> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<SimpleEdge<V>> removeAllEdges(V arg0, V arg1) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeAllVertices(Collection<? extends V> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeEdge(SimpleEdge<V> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public SimpleEdge<V> removeEdge(V arg0, V arg1) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeVertex(V arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<V> vertexSet() {
		return vertices;
	}

	@Override
	public int inDegreeOf(V arg0) {
		// Builds the whole incoming set only to count it.
		return incomingEdgesOf(arg0).size();
	}

	@Override
	public Set<SimpleEdge<V>> incomingEdgesOf(V arg0) {
		// A new set on each call, so changing it leaves the graph as it is.
		HashSet<SimpleEdge<V>> incoming = new HashSet<>();
		for (SimpleEdge<V> e : edges) {
			// Vertices are compared with ==, so callers must pass the same instances that were
			// added; an equal but distinct object finds no edges.
			if (e.getDst() == arg0) {
				incoming.add(e);
			}
		}
		return incoming;
	}

	@Override
	public int outDegreeOf(V arg0) {
		return outgoingEdgesOf(arg0).size();
	}

	@Override
	public Set<SimpleEdge<V>> outgoingEdgesOf(V arg0) {
		HashSet<SimpleEdge<V>> outgoing = new HashSet<>();
		for (SimpleEdge<V> e : edges) {
			// Same identity match as incomingEdgesOf.
			if (e.getSrc() == arg0) {
				outgoing.add(e);
			}
		}
		return outgoing;
	}


}
