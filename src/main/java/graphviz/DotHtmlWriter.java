/*
 * Writes a graph in dot format: each vertex's label is HTML-like markup and each edge's label is a
 * quoted string, both printed by the given LabelWriter. The plaintext node shape lets the HTML
 * label itself form the node's look.
 */
package graphviz;

import java.io.PrintStream;

import org.jgrapht.DirectedGraph;

// dot writer using HTML-like vertex labels
public class DotHtmlWriter<V, E> extends DotWriter<V, E> {

	private LabelWriter<V, E> labelWriter;

	public DotHtmlWriter(LabelWriter<V, E> labelWriter, DirectedGraph<V, E> graph)
	{
		super(graph);
		this.labelWriter = labelWriter;
	}

	@Override
	protected void writeVertex(V vertex, PrintStream stream)
	{
        	stream.print("  ");
        	stream.print(getId(vertex) + "[ ");
        	stream.print("label=<");
		labelWriter.writeVertexLabel(vertex, stream);
		stream.print("> ]; ");
		stream.println();
	}

	@Override
	protected void writeEdge(E edge, PrintStream stream)
	{
		stream.print("  ");
		stream.print(getId(g.getEdgeSource(edge)));
		stream.print(" -> ");
		stream.print(getId(g.getEdgeTarget(edge)));
		stream.print(" [ label=\"");
		labelWriter.writeEdgeLabel(edge, stream);
		stream.print("\" ]");
		stream.println();
	}

	private String getId(V vertex)
	{
		// IDs are the hash code in hex after an underscore, so they never start with a digit;
		// equal hash codes give the same ID.
		return getId(vertex.hashCode());
	}

	private String getId(long id)
	{
		return "_" + Long.toHexString(id);
	}

	@Override
	protected String getNodeShape()
	{
		return "plaintext";
	}
}
