/*
 * Writes one dot digraph per call: a header with the subclass's node shape, then every vertex,
 * then every edge, then the closing brace. Subclasses only write single lines; this class fixes
 * the frame and the order.
 */
package graphviz;

import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.jgrapht.DirectedGraph;

/**
 * Writes a graph in the dot language; subclasses write the single vertices and edges.
 */
public abstract class DotWriter<V, E> {
	protected DirectedGraph<V, E> g;

	public DotWriter(DirectedGraph<V, E> graph) {
		this.g = graph;
	}

	protected abstract void writeVertex(V vertex, PrintStream stream);

	protected abstract void writeEdge(E edge, PrintStream stream);

	protected abstract String getNodeShape();

	/**
	 * If the file cannot be opened, the stack trace is printed and nothing is written.
	 */
	public void write(String filename) {
		PrintStream stream;
		try {
			stream = new PrintStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		stream.println("digraph {");
		stream.println("  node [shape=" + getNodeShape() + "];");
		for (V v : g.vertexSet())
			writeVertex(v, stream);
		for (E e : g.edgeSet())
			writeEdge(e, stream);
		stream.println("}");
		// Closing the stream flushes what was printed into the file.
		stream.close();
	}
}
