/*
 * Recognises an if-then shape and rebuilds it as an AST if statement with no else. The head has
 * two exits, and one of them passes through a single body block that rejoins the other exit. match
 * appends [head, body, join] and [head-to-join edge, head-to-body edge] to lists that persist
 * across calls. getStmtCode and getNewJump read those lists by index.
 */
package structuring.matcher;

import ast.expression.Expression;
import ast.expression.UnaryExpression;
import ast.expression.UnaryOp;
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

public class IfThenMatcher implements Pattern{
	private ArrayList<ArrayList<BasicBlock>> vertices;
	private ArrayList<ArrayList<BbEdge>> edges;

	public IfThenMatcher(){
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

	public boolean match(BasicBlock head){
		ArrayList<BbEdge> pre = new ArrayList<BbEdge>(head.getOutlist());
		if(pre.size() != 2){
			return false;
		}
		for(Combinations c = new Combinations(2, pre.size()); c.hasNext();){
			ArrayList<Integer> comb = c.next();
			BbEdge edge1 = pre.get(comb.get(0));
			BbEdge edge2 = pre.get(comb.get(1));
			BasicBlock first = edge1.getDst();
			BasicBlock second = edge2.getDst();
			// Only the body candidate is screened here; first is never compared with the head, so
			// it only has to equal the body's one successor.
			if(second == head){
				continue;
			}
			if(second.getInlist().size() != 1 || second.getOutlist().size() != 1){
				continue;
			}
			BasicBlock third = second.getOutlist().iterator().next().getDst();
			// For example, head H branching to B and J, where B's only exit goes to J, records [H,
			// B, J]; if B led anywhere else, the pairing would be dropped.
			if(first==third){
				addToVertices(head, second, first);
				addToEdges(edge2, edge1);
			}
		}
		return !vertices.isEmpty();
	}

	/*
	 * Thin wrapper
	 */
	private void addToVertices(BasicBlock high, BasicBlock left, BasicBlock end){
		ArrayList<BasicBlock> verts = new ArrayList<BasicBlock>(3);
		verts.add(high);
		verts.add(left);
		verts.add(end);
		vertices.add(verts);
	}

	/*
	 * Thin wrapper
	 */
	private void addToEdges(BbEdge head, BbEdge left){
		ArrayList<BbEdge> edg = new ArrayList<BbEdge>(2);
		edg.add(head);
		edg.add(left);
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
		assert(StmtUtil.getNrOfStmts(bb.get(0).getCode())==1);
		JumpStmt jmp = StmtUtil.toJump(bb.get(0).getCode().getLast());
		Expression expr = Translator.translate(jmp.getExpression());
		// When the head-to-body edge carries value 0, the condition is wrapped in Not, so the body
		// runs under if (!cond).
		if(isInverted(bb)){
			expr = new UnaryExpression(expr, UnaryOp.Not);
		}
		assert(bb.get(1).getCode().getLast() instanceof JumpStmt);
		BlockStmt result = new BlockStmt();
		// The head is asserted to hold exactly one statement, and its AST is still emitted before
		// the if.
		IfStmt newIf = new IfStmt(expr, astCfg.get(bb.get(1)));
		result.addCode(astCfg.get(bb.get(0)));
		result.addCode(newIf);
		return result;
	}

	private boolean isInverted(ArrayList<BasicBlock> bb) {
		int value = StmtUtil.getEdgeValue(bb.get(0), bb.get(1));
		return value == 0;
	}

}
