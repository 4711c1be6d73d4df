package graph;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.EdgeFactory;
import org.jgrapht.UndirectedGraph;

import util.Pair;

/*
 * 
 * Simple undirected graph semantics
 * 
 * 0/ Vertices *must* be added to the graph before being referenced
 * 1/ Edges are not directional - i.e., if (A,B) exists then (B,A) exists
 * 2/ Edges are a set not a multi-set, i.e., duplicate edges do not exist in the graph
 * 3/ (A,A) is not a valid edge - i.e., "loops" do not exist in the graph
 * 4/ The order in which vertices are enumerated or edges enumerated is undefined
 * 5/ No weights on nodes or edges
 * 
 */


public class SimpleUndirected<V> implements UndirectedGraph<V, Pair<V, V>> {
	private Set<V> vertices;
	private Set<Pair<V,V>> edges;
	



	public SimpleUndirected() {
		vertices = new HashSet<V>();
		edges = new HashSet<Pair<V,V>>();
	}
	
	// Graph complement
	public SimpleUndirected<V> complement() {
		SimpleUndirected<V> comp = new SimpleUndirected<V>();
		for (V v : vertices) {
			comp.addVertex(v);
		}
		
		for (V v1 : vertices) {
			for (V v2 : vertices) {
				// Skipping equal vertices keeps loops out of the complement.
				if (!v2.equals(v1) && !containsEdge(v2, v1)) {
					comp.addEdge(v2, v1);
				}
			}
		}
		return comp;
	}
	
	// Get a consistent edge between two vertices
	private Pair<V, V> makeEdge(V v1, V v2) {
		// Both endpoints must already be vertices.
		assert(containsVertex(v1));
		assert(containsVertex(v2));

		// Distinct vertices with equal hash codes would have no fixed order, so they are rejected.
		assert(v1.hashCode() != v2.hashCode() || v1.equals(v2));
		
		if (v1.hashCode() < v2.hashCode()) {
			return new Pair<V, V>(v1, v2);
		}
		return new Pair<V, V>(v2, v1);
	}
	
	
	
	@Override
	public Pair<V, V> addEdge(V v1, V v2) {
		Pair<V,V> edge = makeEdge(v1, v2);
		edges.add(edge);
		return edge;
	}

	@Override
	public boolean addEdge(V arg0, V arg1, Pair<V, V> arg2) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean addVertex(V v) {
		if (vertices.contains(v)) {
			return false;
		}
		vertices.add(v);
		return true;
	}

	@Override
	public boolean containsEdge(Pair<V, V> arg0) {
		return edges.contains(arg0);
	}
	
	public boolean containsEdge(V v1, V v2) {
		return containsEdge(makeEdge(v1, v2));
	}

	@Override
	public boolean containsVertex(V v) {
		return vertices.contains(v);
	}

	@Override
	public Set<Pair<V, V>> edgeSet() {
		return edges;
	}

	@Override
	public Set<Pair<V, V>> edgesOf(V v) {
		// Scans every edge, so the cost grows with the edge count.
		Set<Pair<V, V>> subset = new HashSet<>();
		for (Pair<V,V> e : edges) {
			if (e.getFirst().equals(v) 
					|| e.getSecond().equals(v)) {
				subset.add(e);
			}
		}
		return subset;
	}

	@Override
	public Set<Pair<V, V>> getAllEdges(V v1, V v2) {
		HashSet<Pair<V,V>> out = new HashSet<Pair<V,V>>();
		Pair<V,V> edge = getEdge(v1,v2);
		if (edge != null) {
			out.add(edge);
		}
		return out;
	}

	@Override
	public Pair<V, V> getEdge(V v1, V v2) {
		Pair<V, V> edge = makeEdge(v1, v2);
		if (containsEdge(edge)) {
			return edge;
		}
		return null;
	}

	@Override
	public EdgeFactory<V, Pair<V, V>> getEdgeFactory() {
		throw new RuntimeException("Not yet implemented");
	}

	/**
	 * The source is the endpoint with the smaller hash code, not the first argument given to
	 * addEdge.
	 */
	@Override
	public V getEdgeSource(Pair<V, V> arg0) {
		return arg0.getFirst();
	}

	@Override
	public V getEdgeTarget(Pair<V, V> arg0) {
		return arg0.getSecond();
	}

	@Override
	public double getEdgeWeight(Pair<V, V> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeAllEdges(Collection<? extends Pair<V, V>> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<Pair<V, V>> removeAllEdges(V arg0, V arg1) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeAllVertices(Collection<? extends V> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeEdge(Pair<V, V> arg0) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Pair<V, V> removeEdge(V arg0, V arg1) {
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
	public int degreeOf(V v) {
		throw new RuntimeException("Not yet implemented");
	}



}
