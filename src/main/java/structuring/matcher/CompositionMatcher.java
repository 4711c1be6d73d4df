package structuring.matcher;

import ast.statement.BlockStmt;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;
import cfg.statement.NopStmt;
import cfg.statement.Statement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import util.StmtUtil;

/**
 * Matches a composition.
 */
public class CompositionMatcher implements Pattern {
  private ArrayList<ArrayList<BasicBlock>> vertices;

  private ArrayList<ArrayList<BbEdge>> BbEdges;

  public CompositionMatcher() {
    vertices = new ArrayList<ArrayList<BasicBlock>>();
    BbEdges = new ArrayList<ArrayList<BbEdge>>();
  }

  @Override
  public ArrayList<ArrayList<BbEdge>> edges() {
    return BbEdges;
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
    return 2;
  }

  @Override
  public boolean match(BasicBlock head) {
    // number of outgoing edges
    ArrayList<BbEdge> bbedges = new ArrayList<BbEdge>(head.getOutlist());
    if (bbedges.size() != 1) {
      return false;
    }
    BbEdge outEdge = bbedges.get(0);
    BasicBlock tailVertex = outEdge.getDst();
    // the head must not point to itself
    if (head == tailVertex) {
      return false;
    }
    // the head must be the only predecessor of the successor
    if (tailVertex.getInlist().size() != 1) {
      return false;
    }
    // collect vertices and edges of the composition
    addToBbEdges(outEdge);
    addToVertices(head, tailVertex);
    // This is always true at this point, because a match was just added.
    return !vertices.isEmpty();
  }

  private void addToVertices(BasicBlock head, BasicBlock tail) {
    ArrayList<BasicBlock> temp = new ArrayList<BasicBlock>(2);
    temp.add(head);
    temp.add(tail);
    vertices.add(temp);
  }

  private void addToBbEdges(BbEdge outEdge) {
    ArrayList<BbEdge> temp = new ArrayList<BbEdge>(1);
    temp.add(outEdge);
    BbEdges.add(temp);
  }

  /**
   * The merged block keeps the tail's outgoing jump so control continues where the tail went. A
   * tail that ends without a jump gets a nop instead.
   */
  @Override
  public Statement getNewJump(ArrayList<BasicBlock> matchedVertices) {
    // get the last statement
    Statement s = matchedVertices.get(1).getCode().getLast();
    // keep the jump of the tail, otherwise return a nop stmt
    if (s instanceof JumpStmt) {
      return s;
    } else {
      return new NopStmt();
    }
  }

  @Override
  public ast.statement.Statement getStmtCode(ArrayList<BasicBlock> matchedVertices,
                                             Map<BasicBlock, ast.statement.Statement> cfg2ast) {
    assert (vertices.contains(matchedVertices));
    LinkedList<cfg.statement.Statement> stmtsHead = matchedVertices.get(0).getCode();
    LinkedList<cfg.statement.Statement> stmtsTail = matchedVertices.get(1).getCode();

    // the head must contain exactly one stmt, the tail at most one
    assert (StmtUtil.getNrOfStmts(stmtsHead) == 1);
    assert (StmtUtil.getNrOfStmts(stmtsTail) <= 1);

    // add stmts
    BlockStmt loopStmt = new BlockStmt();
    // The head's code must come before the tail's code to keep execution order.
    loopStmt.addCode(cfg2ast.get(matchedVertices.get(0)));
    loopStmt.addCode(cfg2ast.get(matchedVertices.get(1)));
    return loopStmt;

  }

}
