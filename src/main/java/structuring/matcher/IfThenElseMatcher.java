/*
 * Finds if-then-else diamonds in a control-flow graph of basic blocks and rebuilds each one as an
 * AST if/else statement. match inspects one head block. For each qualifying pair of branches, it
 * appends a four-block list and a three-edge list to lists that persist across calls. A caller
 * then passes one recorded vertex list to getStmtCode for the AST and to getNewJump for a jump to
 * the join block.
 */
package structuring.matcher;

import ast.expression.Expression;
import ast.statement.BlockStmt;
import ast.statement.IfStmt;
import ast.statement.Statement;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;

import java.util.ArrayList;
import java.util.Map;

import structuring.Translator;

import util.Combinations;
import util.StmtUtil;

public class IfThenElseMatcher implements Pattern{
	/**
	 * Each entry is ordered head, then-branch, else-branch, join, and getNewJump and getStmtCode
	 * read it by these indices.
	 */
	private ArrayList<ArrayList<BasicBlock>> vertices;
	private ArrayList<ArrayList<BbEdge>> edges;

	public IfThenElseMatcher(){
		vertices = new ArrayList<ArrayList<BasicBlock>>();
		edges = new ArrayList<ArrayList<BbEdge>>();
	}

	public ArrayList<ArrayList<BbEdge>> edges() {
		return edges;
	}

	public int internalEdges() {
		return 3;
	}

	public ArrayList<ArrayList<BasicBlock>> vertices() {
		return vertices;
	}

	public int internalVertices() {
		return 3;
	}

	public boolean match(BasicBlock n){
		ArrayList<BbEdge> pre = new ArrayList<BbEdge>(n.getOutlist());
		if(pre.size() != 2){
			return false;
		}
		// A pairing is skipped if either branch is the head itself, if edge1 is not the edge
		// numbered 1, or if either branch lacks exactly one predecessor and one successor.
		for(Combinations c = new Combinations(2, pre.size()); c.hasNext();){
			ArrayList<Integer> comb = c.next();
			BbEdge edge1 = pre.get(comb.get(0));
			BbEdge edge2 = pre.get(comb.get(1));
			BasicBlock first = edge1.getDst();
			BasicBlock second = edge2.getDst();
			if(first == n || second == n){
				continue;
			}
			if(edge1.getNr() != 1){
				continue;
			}
			if(first.getInlist().size() != 1 || second.getInlist().size() != 1){
				continue;
			}
			if(first.getOutlist().size() != 1 || second.getOutlist().size() != 1){
				continue;
			}
			BbEdge edge3 = first.getOutlist().iterator().next();
			BasicBlock third = edge3.getDst();
			BasicBlock forth = second.getOutlist().iterator().next().getDst();
			// For example, head H with edge 1 to A and its other edge to B, where A and B both
			// lead only to J, records [H, A, B, J]; only the A-to-J edge is stored, not B-to-J.
			if(third==forth){
				addToVertices(n, first, second, third);
				addToEdges(edge1, edge2, edge3);
			}
		}
		// Nothing in this class clears vertices, so this stays true once any earlier call has
		// recorded a match.
		return !vertices.isEmpty();
	}

	/*
	 * Thin wrapper
	 */
	private void addToVertices(BasicBlock high, BasicBlock left, BasicBlock right, BasicBlock end){
		ArrayList<BasicBlock> verts = new ArrayList<BasicBlock>(4);
		verts.add(high);
		verts.add(left);
		verts.add(right);
		verts.add(end);
		vertices.add(verts);
	}

	/*
	 * Thin wrapper
	 */
	private void addToEdges(BbEdge edge1, BbEdge edge2, BbEdge edge3){
		ArrayList<BbEdge> edg = new ArrayList<BbEdge>(4);
		edg.add(edge1);
		edg.add(edge2);
		edg.add(edge3);
		edges.add(edg);
	}

	public JumpStmt getNewJump(ArrayList<BasicBlock> bb){
		return new JumpStmt(bb.get(3).getId());
	}

	/*
	 * Generate the corresponding AST statement for a given pattern
	 */
	public Statement getStmtCode(ArrayList<BasicBlock> bb, Map<BasicBlock,Statement> astCfg){
		assert(vertices.contains(bb));
		JumpStmt jmp = StmtUtil.toJump(bb.get(0).getCode().getLast());
		Expression expr = Translator.translate(jmp.getExpression());
		assert(StmtUtil.getNrOfStmts(bb.get(1).getCode()) == 1);
		assert(StmtUtil.getNrOfStmts(bb.get(2).getCode()) == 1);
		assert(bb.get(1).getCode().getLast() instanceof JumpStmt);
		assert(bb.get(2).getCode().getLast() instanceof JumpStmt);
		BlockStmt result = new BlockStmt();
		// The target of edge 1 (index 1) becomes the then branch, and the head's own statement is
		// placed before the if.
		IfStmt newIf = new IfStmt(expr, astCfg.get(bb.get(1)), astCfg.get(bb.get(2)));
		result.addCode(astCfg.get(bb.get(0)));
		result.addCode(newIf);
		return result;
	}
}
