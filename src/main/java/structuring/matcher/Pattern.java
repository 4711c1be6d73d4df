/*
 * Common contract for control-flow shape matchers. match records the found shapes in vertices()
 * and edges(), and the two build methods turn one recorded vertex list into code.
 */
package structuring.matcher;

import ast.statement.Statement;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;

import java.util.ArrayList;
import java.util.Map;

public interface Pattern{
	public boolean match(BasicBlock bb);
	public int internalVertices();
	public int internalEdges();
	public ArrayList<ArrayList<BasicBlock>> vertices();
	public ArrayList<ArrayList<BbEdge>> edges();
	public Statement getStmtCode(ArrayList<BasicBlock> bb, Map<BasicBlock,Statement> astCfg);
	public cfg.statement.Statement getNewJump(ArrayList<BasicBlock> bb);
}
