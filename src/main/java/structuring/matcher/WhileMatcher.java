/*
 * Recognises a pre-tested loop and rebuilds it as an AST while statement. The head has two exits,
 * and one goes to a body block whose single exit jumps back to the head. match records [head,
 * body, exit target] plus the head-to-body and body-to-head edges in lists that persist across
 * calls. getStmtCode evaluates the head's code once before the loop and again at the end of each
 * iteration.
 */
package structuring.matcher;

import ast.expression.Expression;
import ast.expression.UnaryExpression;
import ast.expression.UnaryOp;
import ast.statement.BlockStmt;
import ast.statement.Statement;
import ast.statement.WhileStmt;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import structuring.Translator;

import util.Combinations;
import util.StmtUtil;

public class WhileMatcher implements Pattern{
	private ArrayList<ArrayList<BasicBlock>> vertices;
	private ArrayList<ArrayList<BbEdge>> edges;

	public WhileMatcher(){
		vertices = new ArrayList<ArrayList<BasicBlock>>();
		edges = new ArrayList<ArrayList<BbEdge>>();
	}

	public ArrayList<ArrayList<BbEdge>> edges() {
		return edges;
	}

	public int internalEdges() {
		return 2;
	}

	public ArrayList<ArrayList<BasicBlock>> vertices() {
		return vertices;
	}

	public int internalVertices() {
		return 2;
	}

	public boolean match(BasicBlock before){
		ArrayList<BbEdge> pre = new ArrayList<BbEdge>(before.getOutlist());
		if(pre.size() != 2){
			return false;
		}
		Combinations c1 = new Combinations(2, pre.size());
		while(c1.hasNext()){
			ArrayList<Integer> comb = c1.next();
			BbEdge inner =  pre.get(comb.get(0));
			BbEdge outter = pre.get(comb.get(1));
			BasicBlock innerbb = inner.getDst();
			// A self-loop on the head is never taken as a body, and the exit target is not
			// checked, so it may be any block.
			if(before!=innerbb){
				BasicBlock outerTail = outter.getDst();
				if(innerbb.getInlist().size() != 1){
					continue;
				}
				if(innerbb.getOutlist().size() != 1){
					continue;
				}
				ArrayList<BbEdge> postpre = new ArrayList<BbEdge>(innerbb.getOutlist());
				// The back edge is looked up among the body's out edges, of which there is exactly
				// one by the check above.
				Combinations comb2 = new Combinations(1, postpre.size());
				while(comb2.hasNext()){
					BbEdge endEdge = postpre.get(comb2.next().get(0));
					BasicBlock headTail = endEdge.getDst();
					// For example, head H with edges to B and X, where B's only edge returns to H,
					// records [H, B, X] and edges [H-to-B, B-to-H].
					if(before == headTail){
						addToVertices(before, innerbb, outerTail);
						addToEdges(inner, endEdge);
					}
				}
			}
		}
		return !vertices.isEmpty();
	}

	/*
	 * Thin wrapper
	 */
	private void addToVertices(BasicBlock before, BasicBlock body, BasicBlock end){
		ArrayList<BasicBlock> verts = new ArrayList<BasicBlock>(3);
		verts.add(before);
		verts.add(body);
		verts.add(end);
		vertices.add(verts);
	}

	/*
	 * Thin wrapper
	 */
	private void addToEdges(BbEdge edge1, BbEdge edge2){
		ArrayList<BbEdge> edg = new ArrayList<BbEdge>(2);
		edg.add(edge1);
		edg.add(edge2);
		edges.add(edg);
	}

	public JumpStmt getNewJump(ArrayList<BasicBlock> bb){
		return new JumpStmt(bb.get(2).getId());
	}

	/*
	 * Generate the corresponding AST statement for a given pattern
	 */
	public Statement getStmtCode(ArrayList<BasicBlock> bb, Map<BasicBlock,Statement> astCfg){
		assert(vertices.contains(bb));
		LinkedList<cfg.statement.Statement> code = bb.get(0).getCode();
		assert(StmtUtil.getNrOfStmts(code)==1);
		JumpStmt jmp = StmtUtil.toJump(code.getLast());
		Expression expr = Translator.translate(jmp.getExpression());
		// This is the reverse of the if-then matchers: the condition is kept only when the
		// head-to-body edge has value 1, and it is negated otherwise.
		if(!isInverted(bb)){
			expr = new UnaryExpression(expr, UnaryOp.Not);
		}
		assert(bb.get(1).getCode().getLast() instanceof JumpStmt);
		BlockStmt innerBody = new BlockStmt();
		// The head's statement is appended after the body so that it runs again before each
		// re-test; the same Statement object is also placed before the loop, so it appears twice
		// in the result.
		innerBody.addCode(astCfg.get(bb.get(1)));
		innerBody.addCode(astCfg.get(bb.get(0)));
		BlockStmt outer = new BlockStmt();
		outer.addCode(astCfg.get(bb.get(0)));
		outer.addCode(new WhileStmt(expr, innerBody));
		return outer;
	}

	private boolean isInverted(ArrayList<BasicBlock> bb) {
		int value = StmtUtil.getEdgeValue(bb.get(0), bb.get(1));
		return value == 1;
	}

}
