/*
 * Replaces a set of basic blocks in a function graph by one new block and then has the graph
 * update its edges.
 */
package structuring;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.function.FunctionGraph;

import java.util.Collection;

/**
 * Merges a subgraph into one BasicBlock
 */
public class Merger {

	private FunctionGraph graph;

	public Merger(FunctionGraph graph) {
		this.graph = graph;
	}

	/**
	 * edges lists the internal edges of the subgraph. With assertions enabled, the check requires
	 * the rebuilt graph to have exactly that many fewer edges: 10 edges before with 3 internal
	 * leaves 7.
	 */
	public void merge(Collection<BasicBlock> nodes, Collection<BbEdge> edges,	BasicBlock bb) {
		// submit changes to graph
		int before = graph.edgeSet().size();
		graph.removeAllVertices(nodes);
		graph.addVertex(bb);
		graph.updateEdges();
		int after = graph.edgeSet().size();
		assert before == after + edges.size();
	}
}
