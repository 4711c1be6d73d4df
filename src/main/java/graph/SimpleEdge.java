/*
 * Stores a directed edge as a Pair of source then destination, so equality and hashing compare
 * both endpoints in that order.
 */
package graph;

import util.Pair;

/**
 * Directed edge that is equal to any other edge with equal source and destination.
 */
public class SimpleEdge<V> extends Pair<V, V> implements Edge<V> {

	public SimpleEdge(V src, V dst) {
		super(src, dst);
	}

	@Override
	public V getSrc() {
		return getFirst();
	}

	@Override
	public V getDst() {
		return getSecond();
	}

	@Override
	public String toString() {
		return getSrc() + " -> " + getDst();
	}
}
