package structuring.matcher;

import ast.expression.Expression;
import ast.expression.UnaryExpression;
import ast.expression.UnaryOp;
import ast.statement.DoWhile;
import ast.statement.Statement;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import structuring.Translator;

import util.Combinations;
import util.StmtUtil;

/**
 * Matches a busy wait loop.
 */
public class BusyWaitMatcher implements Pattern {
  /**
   * Each entry is one match: the looping block first, then the block reached when the loop exits.
   */
  private ArrayList<ArrayList<BasicBlock>> vertices;

  private ArrayList<ArrayList<BbEdge>> edges;

  public BusyWaitMatcher() {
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
    if (head.getOutlist().size() != 2) {
      return false;
    }
    ArrayList<BbEdge> bbedges = new ArrayList<BbEdge>(head.getOutlist());
    // try every ordered pair of outgoing edges
    Combinations combi = new Combinations(2, bbedges.size());
    while (combi.hasNext()) {
      ArrayList<Integer> combination = combi.next();
      BbEdge outEdge = bbedges.get(combination.get(0));
      BasicBlock outVertex = outEdge.getDst();
      BasicBlock exitVertex = bbedges.get(combination.get(1)).getDst();
      // only take bbs that point to themself
      if (head != outVertex) {
        continue;
      }
      // collect vertices and edges of the loop
      addToVerices(head, exitVertex);
      addToEdges(outEdge);
    }
    // Matches accumulate across calls, so this is also true when only an earlier head matched.
    return !vertices.isEmpty();
  }

  private void addToVerices(BasicBlock head, BasicBlock exit) {
    ArrayList<BasicBlock> temp = new ArrayList<BasicBlock>(2);
    temp.add(head);
    temp.add(exit);
    vertices.add(temp);
  }

  private void addToEdges(BbEdge outEdge) {
    ArrayList<BbEdge> temp = new ArrayList<BbEdge>(1);
    temp.add(outEdge);
    edges.add(temp);
  }

  @Override
  public JumpStmt getNewJump(ArrayList<BasicBlock> matchedVertices) {
    // jump to the block after the loop
    return new JumpStmt(matchedVertices.get(1).getId());
  }

  @Override
  public Statement getStmtCode(ArrayList<BasicBlock> matchedVertices,
                               Map<BasicBlock, Statement> cfg2ast) {
    // The looping block must hold exactly one statement, the conditional jump, and its expression
    // becomes the loop condition.
    assert (vertices.contains(matchedVertices));
    LinkedList<cfg.statement.Statement> stmts = matchedVertices.get(0).getCode();
    assert (StmtUtil.getNrOfStmts(stmts) == 1);
    Expression cond = Translator.translate(StmtUtil.toJump(stmts.getLast())
            .getExpression());
    // invert the condition if the self edge is edge number 0
    if (isInverted(matchedVertices)) {
      cond = new UnaryExpression(cond, UnaryOp.Not);
    }
    Statement body = cfg2ast.get(matchedVertices.get(0));
    return new DoWhile(body, cond);
  }

  // checks if the loop condition has to be inverted, depending on the number
  // of the edge from the loop block to itself
  private boolean isInverted(ArrayList<BasicBlock> matchedVertices) {
    BasicBlock end = matchedVertices.get(0);
    ArrayList<BbEdge> inlist = new ArrayList<BbEdge>(end
            .getInlist());
    // The looping block must have exactly two predecessors: itself and the block that enters the
    // loop.
    assert (inlist.size() == 2);
    BbEdge toVertex;
    if (inlist.get(0).getSrc() == end) {
      toVertex = inlist.get(0);
    } else {
      assert (inlist.get(1).getSrc() == end);
      toVertex = inlist.get(1);
    }
    assert (toVertex.getSrc() == end);
    assert (toVertex.getDst() == end);
    return toVertex.getNr() == 0;
  }

}
