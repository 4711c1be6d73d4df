/*
 * Directed, immutable edge of the control flow graph that registers itself with both of its
 * blocks.
 */
package cfg.basicblock;

import graph.Edge;

/**
 * Control flow edge between two basic blocks; nr is the index of the jump target in the source's
 * JumpStmt. Creating an edge attaches it to both blocks.
 */
public class BbEdge implements Edge<BasicBlock> {
	private final BasicBlock src;
	private final BasicBlock dst;
	private final int nr;

	public BbEdge(BasicBlock src, BasicBlock dst, int nr) {
		this.src = src;
		this.dst = dst;
		this.nr = nr;
		// Registering here keeps the edge lists of both blocks in step with every edge created, so
		// even an edge built only to inspect it changes the graph.
		src.addEdgeOut(this);
		dst.addEdgeIn(this);
	}

	@Override
	public BasicBlock getSrc() {
		return src;
	}

	@Override
	public BasicBlock getDst() {
		return dst;
	}

	public int getNr() {
		return nr;
	}

	@Override
	public String toString() {
		// Prints, e.g., A -> B (1) for nr 1.
		return src + " -> " + dst + " (" + nr + ")";
	}
}
