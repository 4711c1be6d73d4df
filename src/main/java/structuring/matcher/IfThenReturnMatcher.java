/*
 * Recognises a head with two exits where one exit leads to a block that has no successors and no
 * other predecessor. That shape is rebuilt as an if statement guarding the exiting block. match
 * appends [head, exiting block, other target] and a single-edge list to lists kept across calls.
 * getNewJump then targets the other block, and getStmtCode emits the guarded code.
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

public class IfThenReturnMatcher implements Pattern{
	private ArrayList<ArrayList<BasicBlock>> vertices;
	private ArrayList<ArrayList<BbEdge>> edges;

	public IfThenReturnMatcher(){
		vertices = new ArrayList<ArrayList<BasicBlock>>();
		edges = new ArrayList<ArrayList<BbEdge>>();
	}

	public ArrayList<ArrayList<BbEdge>> edges() {
		return edges;
	}

	public int internalEdges() {
		return 1;
	}

	public ArrayList<ArrayList<BasicBlock>> vertices() {
		return vertices;
	}

	public int internalVertices() {
		return 2;
	}

	public boolean match(BasicBlock n){
		ArrayList<BbEdge> pre = new ArrayList<BbEdge>(n.getOutlist());
		if(pre.size() != 2){
			return false;
		}
		for(Combinations c = new Combinations(2, pre.size()); c.hasNext();){
			ArrayList<Integer> comb = c.next();
			BbEdge edge2 = pre.get(comb.get(1));
			BbEdge edge1 = pre.get(comb.get(0));
			BasicBlock first = edge1.getDst();
			BasicBlock second = edge2.getDst();
			if(second == n){
				continue;
			}
			// The body must end the flow with no out edges and be reached only from this head; the
			// other target is not checked at all.
			if(second.getOutlist().size() != 0){
				continue;
			}
			if(second.getInlist().size() != 1){
				continue;
			}
			// For example, head H with edges to R (no successors, one predecessor) and to C
			// records [H, R, C] and keeps only the H-to-R edge.
			addToVerices(n, second, first);
			addToEdges(edge2);
		}
		return !vertices.isEmpty();
	}

	/*
	 * Thin wrapper
	 */
	private void addToVerices(BasicBlock high, BasicBlock body, BasicBlock end){
		ArrayList<BasicBlock> verts = new ArrayList<BasicBlock>(3);
		verts.add(high);
		verts.add(body);
		verts.add(end);
		vertices.add(verts);
	}

	/*
	 * Thin wrapper
	 */
	private void addToEdges(BbEdge head){
		ArrayList<BbEdge> edg = new ArrayList<BbEdge>(1);
		edg.add(head);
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
		JumpStmt jmp = StmtUtil.toJump(bb.get(0).getCode().getLast());
		Expression expr = Translator.translate(jmp.getExpression());
		// As in the plain if-then case, a body reached over an edge of value 0 gets its condition
		// wrapped in Not.
		if(isInverted(bb)){
			expr = new UnaryExpression(expr, UnaryOp.Not);
		}
		BlockStmt result = new BlockStmt();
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
