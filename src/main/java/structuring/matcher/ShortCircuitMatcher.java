/*
 * A Pattern whose match always returns false, so its vertex and edge lists stay empty even though
 * it reports two internal vertices and two internal edges.
 */
package structuring.matcher;

import ast.statement.Statement;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;

import java.util.ArrayList;
import java.util.Map;

public class ShortCircuitMatcher implements Pattern{
	private ArrayList<ArrayList<BasicBlock>> vertices;
	private ArrayList<ArrayList<BbEdge>> edges;

	public ShortCircuitMatcher(){
		vertices = new ArrayList<ArrayList<BasicBlock>>();
		edges = new ArrayList<ArrayList<BbEdge>>();
	}

	public ArrayList<ArrayList<BbEdge>> edges() {
		return edges;
	}
	public int internalEdges(){
		return 2;
	}
	public ArrayList<ArrayList<BasicBlock>> vertices() {
		return vertices;
	}
	public int internalVertices(){
		return 2;
	}
	public boolean match(BasicBlock bb){
		////TODO Implement this
		return false;
	}
	/**
	 * Both build methods throw a RuntimeException whenever they are called, whatever the input
	 * list holds.
	 */
	public JumpStmt getNewJump(ArrayList<BasicBlock> bb){
		throw new RuntimeException("Not yet implemented");
	}
	public Statement getStmtCode(ArrayList<BasicBlock> bb, Map<BasicBlock,Statement> astCfg){
		throw new RuntimeException("reimplement it");
	}
}
