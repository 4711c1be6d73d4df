/*
 * Exposes an edge's source and destination vertices.
 */
package graph;

public interface Edge<V> {
	V getSrc();
	V getDst();
}
