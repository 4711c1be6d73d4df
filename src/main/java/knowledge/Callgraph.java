/*
 * Presents a prebuilt map from each function to the functions it calls as a jgrapht directed
 * graph. Edges are never stored: each query builds fresh SimpleEdge objects from the map, so sets
 * of edges deduplicate only through SimpleEdge's own equals and hashCode. Vertex membership,
 * vertex and edge listing, edge endpoints and outgoing edges are all read straight from the map.
 */
package knowledge;

import cfg.function.Function;

import graph.SimpleEdge;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;

class Callgraph implements DirectedGraph<Function, SimpleEdge<Function>> {
	/**
	 * Keys are the vertices, and a key's set holds its call targets. The constructor keeps the
	 * caller's map itself rather than a copy, so later changes to that map show through here.
	 */
	private HashMap<Function, Set<Function>> graph = new HashMap<Function, Set<Function>>();

	public Callgraph(HashMap<Function, Set<Function>> graph) {
		this.graph = graph;
	}

	@Override
	public SimpleEdge<Function> addEdge(Function src, Function dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean addEdge(Function src, Function dst,
			SimpleEdge<Function> edge) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean addVertex(Function vertex) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean containsEdge(SimpleEdge<Function> edge) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean containsEdge(Function src, Function dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean containsVertex(Function vertex) {
		// A function counts as a vertex only if it is a key, even when it appears as some key's
		// target.
		return graph.containsKey(vertex);
	}

	@Override
	public Set<SimpleEdge<Function>> edgeSet() {
		Set<SimpleEdge<Function>> edgeList = new HashSet<SimpleEdge<Function>>();
		// Unions the outgoing edges of every key, so each edge here starts at a key.
		for (Function vertex : vertexSet())
			edgeList.addAll(edgesOf(vertex));
		return edgeList;
	}

	@Override
	public Set<SimpleEdge<Function>> edgesOf(Function vertex) {
		Set<SimpleEdge<Function>> edgeList = new HashSet<SimpleEdge<Function>>();
		// graph.get yields null for a function that is not a key, so the loop then throws a
		// NullPointerException. Only edges leaving the vertex are built, never those entering it.
		for (Function dst : graph.get(vertex))
			edgeList.add(new SimpleEdge<Function>(vertex, dst));
		return edgeList;
	}

	@Override
	public Set<SimpleEdge<Function>> getAllEdges(Function src, Function dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public SimpleEdge<Function> getEdge(Function src, Function dst) {
		// Builds an edge for any pair without checking that src actually calls dst.
		return new SimpleEdge<Function>(src, dst);
	}

	public EdgeFactory<Function, SimpleEdge<Function>> getEdgeFactory() {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Function getEdgeSource(SimpleEdge<Function> edge) {
		return edge.getSrc();
	}

	@Override
	public Function getEdgeTarget(SimpleEdge<Function> edge) {
		return edge.getDst();
	}

	@Override
	public double getEdgeWeight(SimpleEdge<Function> edge) {
		throw new RuntimeException("Not yet implemented");
	}

	public boolean removeAllEdges(
			Collection<? extends SimpleEdge<Function>> edges) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<SimpleEdge<Function>> removeAllEdges(Function src, Function dst) {
		throw new RuntimeException("Not yet implemented");
	}

	public boolean removeAllVertices(Collection<? extends Function> vertices) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeEdge(SimpleEdge<Function> edge) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public SimpleEdge<Function> removeEdge(Function src, Function dst) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeVertex(Function vertex) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<Function> vertexSet() {
		// Returns the map's live key view, so removing from it also removes the entry from the
		// map.
		return graph.keySet();
	}

	@Override
	public int inDegreeOf(Function vertex) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<SimpleEdge<Function>> incomingEdgesOf(Function vertex) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public int outDegreeOf(Function vertex) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<SimpleEdge<Function>> outgoingEdgesOf(Function src) {
		Set<SimpleEdge<Function>> edgeList = new HashSet<SimpleEdge<Function>>();
		// Same null behaviour as edgesOf; building edges through getEdge keeps them equal to the
		// ones edgesOf returns.
		for (Function dst : graph.get(src))
			edgeList.add(getEdge(src, dst));
		return edgeList;
	}

}
