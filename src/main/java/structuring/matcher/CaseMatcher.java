/*
 * Recognises a multi-way branch: a head block with three or more successors, each of which has
 * exactly one outgoing edge, and all of those edges reach the same join block. A successful match
 * stores the head, the case bodies and the join as one vertex list, along with the head's out
 * edges and the bodies' join edges. edges, vertices, getNewJump and getStmtCode all read that
 * stored state, so match must succeed first, and a later successful match replaces it. getStmtCode
 * builds a block holding the head's code followed by a CaseStmt keyed by the number of each head
 * edge.
 */
package structuring.matcher;

import ast.expression.Expression;
import ast.statement.BlockStmt;
import ast.statement.CaseStmt;
import ast.statement.NullStmt;
import ast.statement.Statement;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import structuring.Translator;

import util.StmtUtil;

/**
 * Matches a case statement.
 */
public class CaseMatcher implements Pattern {
  /**
   * Order is fixed: head at index 0, case bodies in out-edge order, join at the last index.
   */
  private ArrayList<BasicBlock> vertices;

  /**
   * Parallel to the case bodies: outedges.get(i - 1) is the head edge leading to vertices.get(i),
   * and joinedges holds each body's single outgoing edge.
   */
  private ArrayList<BbEdge> outedges;
  private ArrayList<BbEdge> joinedges;

  public CaseMatcher() {
    vertices = new ArrayList<BasicBlock>();
    outedges = new ArrayList<BbEdge>();
    joinedges = new ArrayList<BbEdge>();
  }

  @Override
  public ArrayList<ArrayList<BbEdge>> edges() {
    ArrayList<ArrayList<BbEdge>> temp = new ArrayList<ArrayList<BbEdge>>();
    ArrayList<BbEdge> allEdges = new ArrayList<BbEdge>();
    allEdges.addAll(outedges);
    allEdges.addAll(joinedges);
    temp.add(allEdges);
    return temp;
  }

  @Override
  public int internalEdges() {
    // With three cases there are 3 out edges and 3 join edges, giving 5.
    return outedges.size() + joinedges.size() - 1;
  }

  @Override
  public ArrayList<ArrayList<BasicBlock>> vertices() {
    ArrayList<ArrayList<BasicBlock>> temp = new ArrayList<ArrayList<BasicBlock>>();
    temp.add(vertices);
    return temp;
  }

  @Override
  public int internalVertices() {
    // Head, three bodies and the join make 5 vertices, giving 4.
    return vertices.size() - 1;
  }

  @Override
  public boolean match(BasicBlock head) {
    ArrayList<BbEdge> bbedges = new ArrayList<BbEdge>(head.getOutlist());
    // Needs at least three outgoing edges; two-way branches are left to other matchers.
    if (bbedges.size() <= 2) {
      return false;
    }
    ArrayList<BasicBlock> outs = new ArrayList<BasicBlock>(bbedges.size());
    ArrayList<BbEdge> joinedges = new ArrayList<BbEdge>(bbedges.size());
    BasicBlock join = null;
    for (BbEdge bbEdge : bbedges) {
      BasicBlock tail = bbEdge.getDst();
      if (tail.getOutlist().size() != 1) {
        // a case body must neither branch nor end the function
        return false;
      }
      outs.add(tail);
      // Because the body was checked to have exactly one out edge, this is that edge.
      BbEdge edge = tail.getOutlist().iterator().next();
      joinedges.add(edge);
      if (join == null) {
        join = edge.getDst();
      } else {
        // tail does not point to the join vertex
        if (join != edge.getDst()) {
          return false;
        }
      }
    }
    // collect vertices and edges of the case statement
    addToVertices(head, join, outs);
    // State is stored only after every body passed the checks, so a failed match leaves the
    // previous match in place.
    this.outedges = bbedges;
    this.joinedges = joinedges;
    return true;
  }

  private void addToVertices(BasicBlock head, BasicBlock join,
                             ArrayList<BasicBlock> outs) {
    vertices = new ArrayList<BasicBlock>(2 + outs.size());
    vertices.add(head);
    vertices.addAll(outs);
    vertices.add(join);
  }

  @Override
  public JumpStmt getNewJump(ArrayList<BasicBlock> matchedVertices) {
    // The join is always the last vertex, so the reduced region continues there.
    return new JumpStmt(matchedVertices.get(matchedVertices.size() - 1).getId());
  }

  @Override
  public Statement getStmtCode(ArrayList<BasicBlock> matchedVertices,
                               Map<BasicBlock, Statement> cfg2ast) {
    // This is an identity check: the list passed in must be the very list built by the most recent
    // match.
    assert (vertices == matchedVertices);
    // The head's last statement must be its jump; the jump's expression is the value that selects
    // the case.
    LinkedList<cfg.statement.Statement> stmts = vertices.get(0).getCode();
    Expression cond = Translator.translate(StmtUtil.toJump(stmts.getLast())
            .getExpression());
    BlockStmt casestmt = new BlockStmt();
    // generate the cases
    HashMap<Integer, Statement> bodies = new HashMap<Integer, Statement>();
    // Each case label is the number of the edge to its body, i.e. the index of that target in the
    // head's jump; the outlist itself has no order. The default case is empty.
    for (int i = 1; i < vertices.size() - 1; i++) {
      // Index i runs from 1 to size - 2, covering only the case bodies and skipping head and join.
      bodies.put(outedges.get(i - 1).getNr(), cfg2ast.get(vertices.get(i)));
    }
    CaseStmt caseStmt = new CaseStmt(cond, bodies, new NullStmt());
    // add stmts
    casestmt.addCode(cfg2ast.get(vertices.get(0)));
    casestmt.addCode(caseStmt);
    return casestmt;
  }

}
