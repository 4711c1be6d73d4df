/*
 * Recognises a block whose single successor is the block itself and rewrites it as while (true)
 * around that block's translated code. Each successful match appends one single-block vertex list
 * and one single-edge list, and those lists are never cleared, so results of repeated matches
 * accumulate. getStmtCode accepts only a vertex list this matcher produced.
 */
package structuring.matcher;

import ast.expression.BooleanConstant;
import ast.statement.WhileStmt;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.NopStmt;
import cfg.statement.Statement;

import java.util.ArrayList;
import java.util.Map;

/**
 * Matches an endless loop.
 */
public class EndlessLoop implements Pattern {
  private ArrayList<ArrayList<BasicBlock>> vertices;

  private ArrayList<ArrayList<BbEdge>> edges;

  public EndlessLoop() {
    vertices = new ArrayList<ArrayList<BasicBlock>>();
    edges = new ArrayList<ArrayList<BbEdge>>();
  }

  @Override
  public ArrayList<ArrayList<BbEdge>> edges() {
    return edges;
  }

  @Override
  public int internalEdges() {
    return 1;
  }

  @Override
  public ArrayList<ArrayList<BasicBlock>> vertices() {
    return vertices;
  }

  @Override
  public int internalVertices() {
    return 1;
  }

  @Override
  public boolean match(BasicBlock head) {
    // number of outgoing edges
    ArrayList<BbEdge> bbedges = new ArrayList<BbEdge>(head.getOutlist());
    // A block with any other number of successors has a way out and is not an endless loop.
    if (bbedges.size() != 1) {
      return false;
    }
    BbEdge outEdge = bbedges.get(0);
    BasicBlock outVertex = outEdge.getDst();
    // only take bbs that point to themself
    if (head != outVertex) {
      return false;
    }
    // collect vertices and edges of the loop
    addToVertices(head);
    addToEdges(outEdge);
    // Reached only after a self edge was found and recorded.
    return true;
  }

  private void addToVertices(BasicBlock head) {
    ArrayList<BasicBlock> temp = new ArrayList<BasicBlock>(1);
    temp.add(head);
    vertices.add(temp);
  }

  private void addToEdges(BbEdge outEdge) {
    ArrayList<BbEdge> temp = new ArrayList<BbEdge>(1);
    temp.add(outEdge);
    edges.add(temp);
  }

  @Override
  public Statement getNewJump(ArrayList<BasicBlock> matchedVertices) {
    // the loop is never left
    return new NopStmt();
  }

  @Override
  public ast.statement.Statement getStmtCode(ArrayList<BasicBlock> matchedVertices,
                                             Map<BasicBlock, ast.statement.Statement> cfg2ast) {
    // The body is the AST already built for the single block, looked up in cfg2ast.
    assert (vertices.contains(matchedVertices));
    return new WhileStmt(new BooleanConstant(true), cfg2ast.get(matchedVertices.get(0)));
  }

}
