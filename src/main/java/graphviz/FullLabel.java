/*
 * Builds dot labels for basic block graphs: a block becomes an HTML-like table with its id in the
 * first row and one row per statement, and an edge shows its number. Every piece of text passes
 * through escape before it enters the markup.
 */
package graphviz;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.Statement;

import java.io.PrintStream;

import knowledge.KnowledgeBase;

import util.NumPrint;

/**
 * Labels a basic block with a table of its id and one row per statement that is not deleted, and
 * an edge with its number.
 */
public class FullLabel implements LabelWriter<BasicBlock, BbEdge> {
	/**
	 * The labels link to no other graph, so the file names, the flag and the knowledge base are
	 * not needed.
	 */
	public FullLabel(String filePrefix, String linkSuffix, boolean flag, KnowledgeBase kb) {
	}

	@Override
	public void writeVertexLabel(BasicBlock vertex, PrintStream stream) {
		stream.print("<TABLE BORDER=\"0\" CELLBORDER=\"1\" CELLSPACING=\"0\">");
		stream.print("<TR><TD><B>" + escape(NumPrint.toString(vertex.getId())) + "</B></TD></TR>");
		for (Statement stmt : vertex.getCode()) {
			// Deleted statements stay in the block's code but get no row.
			if (!stmt.isDeleted())
				stream.print("<TR><TD ALIGN=\"LEFT\">" + escape(String.valueOf(stmt)) + "</TD></TR>");
		}
		stream.print("</TABLE>");
	}

	@Override
	public void writeEdgeLabel(BbEdge edge, PrintStream stream) {
		stream.print(edge.getNr());
	}

	/**
	 * Turns the four markup characters into entities and each newline into a left-aligned line
	 * break. For example, a<b prints as a&lt;b, and a two-line statement keeps both lines.
	 */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\n':
				sb.append("<BR ALIGN=\"LEFT\"/>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
