/*
 * Presents the basic blocks of one function as a jgrapht DirectedGraph, with blocks stored by id
 * and edges derived from the jump statement that ends each block. The graph keeps no edge
 * collection of its own. Edge queries such as containsEdge, getEdge, edgeSet and the degree
 * methods read the in- and out-lists held by the blocks. updateEdges resets those lists and
 * rebuilds them from the jumps, and the constructor runs it once. addVertex and removeVertex
 * change only the id map, so callers run updateEdges again after changing blocks or jump targets.
 */
package cfg.function;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;
import cfg.statement.Statement;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;

import util.NumPrint;

/**
 * Represents the graph of a single PrgFunction (or more difficult/correct: the
 * cfg of some BasicBlocks). A BasicBlock is a Vertex in this graph.
 */
public class FunctionGraph implements DirectedGraph<BasicBlock, BbEdge>
{
	/**
	 * Keyed by block id, which is also the value jump destinations use to name a block; a later
	 * block with an id already present replaces the earlier one.
	 */
	private HashMap<Long, BasicBlock> bbs = new HashMap<Long, BasicBlock>();

	/**
	 * Every jump target of the given blocks must be among them, otherwise construction fails in
	 * linkOutEdges.
	 */
	public FunctionGraph(Collection<BasicBlock> bbs)
	{
		for (BasicBlock bb : bbs)
			this.bbs.put(bb.getId(), bb);
		updateEdges();
	}

	
	/**
	 * Rebuilds the edges in the graph from the jump statements of the blocks.
	 */
	public void updateEdges()
	{
		// Every block is reset in a first pass before any block is linked, so a rebuild starts
		// with no edges left over from an earlier build.
		for (BasicBlock b : bbs.values())
		{
			b.setOutlist(new HashSet<BbEdge>());
			b.setInlist(new HashSet<BbEdge>());
		}
		for (BasicBlock b : bbs.values())
		{
			linkOutEdges(b);
		}
	}
	private void linkOutEdges(BasicBlock b)
	{
		// Only the last statement decides successors; a block ending in any other statement gets
		// no out-edges, and a block with empty code makes get(-1) throw.
		Statement s = b.getCode().get(b.getCode().size() - 1);
		if (s instanceof JumpStmt)
		{
			JumpStmt jmpStmt = (JumpStmt) s;
			// The position in the destination list becomes the edge index, so a jump with
			// destinations [0x10, 0x20] gives an edge with index 0 to block 0x10 and one with
			// index 1 to block 0x20.
			for (int i = 0; i < jmpStmt.getJmpDst().size(); i++)
			{
				long l = jmpStmt.getJmpDst().get(i);
				// A destination without a block aborts the whole rebuild, reporting the address in
				// hex together with the source block.
				if (!bbs.containsKey(l))
					throw new RuntimeException("Basic block not found: " + NumPrint.toString(l) + " (" + b + ")");
				addEdge(b, bbs.get(l), i);
			}
		}
	}

	/**
	 * Returns null when no block has this id.
	 */
	public BasicBlock getVertex(long l)
	{
		return bbs.get(l);
	}
	/**
	 * The new edge is not stored by the graph itself; all later edge queries go through the
	 * blocks' in- and out-lists.
	 */
	private void addEdge(BasicBlock src, BasicBlock dst, int index)
	{
		assert (src != null);
		assert (dst != null);
		new BbEdge(src, dst, index);
	}

	
	/**
	 * Currently not implemented. Edges are created from the jump statements
	 * by <code>updateEdges()</code>.
	 */
	@Override
	public BbEdge addEdge(BasicBlock src, BasicBlock dst)
	{
		throw new RuntimeException("Not yet implemented");
	}

	
	/**
	 * Only checks that the edge belongs to a JumpStmt from v1 (src) to v2 (dst);
	 * edges are created by <code>updateEdges()</code>.
	 */
	@Override
	public boolean addEdge(BasicBlock src, BasicBlock dst, BbEdge e)
	{
		assert (e.getSrc() == src);
		assert (e.getDst() == dst);
		assert (bbs.containsValue(src));
		assert (bbs.containsValue(dst));
		// The cast runs even when assertions are disabled, so a src whose last statement is not a
		// JumpStmt throws ClassCastException.
		JumpStmt j = (JumpStmt) src.getCode().getLast();
		assert (j.getJmpDst().contains(dst.getId()));
		return true;
	}

	@Override
	public boolean addVertex(BasicBlock v)
	{
		// With assertions disabled a duplicate id silently replaces the earlier block; the new
		// block has no edges until updateEdges runs.
		assert (!bbs.containsKey(v.getId()));
		bbs.put(v.getId(), v);
		return true;
	}

	
	/**
	 * Currently not implemented.
	 */
	@Override
	public boolean containsEdge(BbEdge e)
	{
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean containsEdge(BasicBlock src, BasicBlock dst)
	{
		assert (bbs.containsKey(src.getId()));
		assert (bbs.containsKey(dst.getId()));
		// Destinations are compared by identity, not by id.
		for (BbEdge e : src.getOutlist())
			if (e.getDst() == dst)
				return true;
		return false;
	}

	@Override
	public boolean containsVertex(BasicBlock v)
	{
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<BbEdge> edgeSet()
	{
		// A fresh set collected from the out-lists on each call, so changing it does not change
		// the graph.
		HashSet<BbEdge> set = new HashSet<BbEdge>();
		for (BasicBlock v : bbs.values())
			set.addAll(v.getOutlist());
		return set;
	}

	/**
	 * Currently not implemented.
	 */
	@Override
	public Set<BbEdge> edgesOf(BasicBlock v)
	{
		throw new RuntimeException("Not yet implemented");
	}

	/**
	 * Currently not implemented.
	 */
	@Override
	public Set<BbEdge> getAllEdges(BasicBlock sourceVertex, BasicBlock targetVertex)
	{
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public BbEdge getEdge(BasicBlock sourceVertex, BasicBlock targetVertex)
	{
		assert (bbs.containsValue(sourceVertex));
		assert (bbs.containsValue(targetVertex));
		// The out-list is a HashSet, so if a jump names the same target twice, which of the two
		// edges is returned is not fixed; null means no edge.
		for (BbEdge e : sourceVertex.getOutlist())
			if (e.getDst() == targetVertex)
				return e;
		return null;
	}

	public EdgeFactory<BasicBlock, BbEdge> getEdgeFactory()
	{
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public BasicBlock getEdgeSource(BbEdge e)
	{
		return e.getSrc();
	}

	@Override
	public BasicBlock getEdgeTarget(BbEdge e)
	{
		return e.getDst();
	}

	/**
	 * Currently not implemented.
	 */
	@Override
	public double getEdgeWeight(BbEdge e)
	{
		throw new RuntimeException("Not yet implemented");
	}

	public boolean removeAllEdges(Collection<? extends BbEdge> arg0)
	{
		for (BbEdge edge : arg0)
			removeEdge(edge);
		return true;
	}

	@Override
	public Set<BbEdge> removeAllEdges(BasicBlock sourceVertex, BasicBlock targetVertex)
	{
		throw new RuntimeException("Not yet implemented");
	}

	/**
	 * Calls <code>removeVertex</code> for all Vertices in <code>arg0</code>.
	 */
	public boolean removeAllVertices(Collection<? extends BasicBlock> arg0)
	{
		// Each call removes one id entry, and the result is true whatever the input.
		for (BasicBlock v : arg0)
			removeVertex(v);
		return true;
	}

	/**
	 * Currently not implemented.
	 */
	@Override
	public BbEdge removeEdge(BasicBlock sourceVertex, BasicBlock targetVertex)
	{
		throw new RuntimeException("Not yet implemented");
	}

	/**
	 * Currently not implemented.
	 */
	@Override
	public boolean removeEdge(BbEdge e)
	{
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public boolean removeVertex(BasicBlock v)
	{
		assert (bbs.containsKey(v.getId()));
		// Only the id entry is removed; edges to or from v stay in the blocks' lists until
		// updateEdges is called.
		bbs.remove(v.getId());
		return true;
	}

	@Override
	public Set<BasicBlock> vertexSet()
	{
		// A copy of the blocks, so callers may remove vertices while iterating over it.
		return new HashSet<BasicBlock>(bbs.values());
	}

	/**
	 * @return Returns the number of incoming edges.
	 */
	@Override
	public int inDegreeOf(BasicBlock v)
	{
		return v.getInlist().size();
	}

	@Override
	public Set<BbEdge> incomingEdgesOf(BasicBlock v)
	{
		// The block's own set is returned, not a copy, so changes to it change the block.
		return v.getInlist();
	}

	/**
	 * Currently not implemented. Use <code>v.getOutlist().size()</code> instead.
	 */
	@Override
	public int outDegreeOf(BasicBlock v)
	{
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Set<BbEdge> outgoingEdgesOf(BasicBlock v)
	{
		return v.getOutlist();
	}

}
