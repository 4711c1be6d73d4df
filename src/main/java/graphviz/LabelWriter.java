/*
 * Callback that prints vertex or edge labels into a stream.
 */
package graphviz;

import java.io.PrintStream;

public interface LabelWriter<V, E> {
	public void writeVertexLabel(V vertex, PrintStream stream);

	public void writeEdgeLabel(E edge, PrintStream stream);
}
