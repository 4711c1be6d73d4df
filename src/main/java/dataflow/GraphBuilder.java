/*
 * Walks a function's statements and builds a directed control-flow graph whose vertices come from
 * the subclass's createVertex factories. build adds an entry vertex for the function and then
 * visits the body. The field last holds the vertex that the next statement is linked from: each
 * visit adds its own vertex, adds an edge from last, and moves last forward. If, case and loop
 * statements also add join vertices from createVertex(), which stay out of the statement maps.
 * mapping and invmapping link each visited statement to its vertex both ways, and build does not
 * clear them between calls.
 */
package dataflow;

import ast.PrgFunc;
import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.CallStmt;
import ast.statement.CaseStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.NullStmt;
import ast.statement.RetStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.statement.WhileStmt;
import ast.traverser.AstStatementTraverser;
import ast.variable.Variable;

import graph.BaseGraph;
import graph.SimpleEdge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jgrapht.DirectedGraph;

public abstract class GraphBuilder<T> extends AstStatementTraverser<Void> {
  private DirectedGraph<DfVertex<T>, SimpleEdge<DfVertex<T>>> graph;
  /**
   * This is the predecessor of the next vertex. It is null after a return, so the next statement
   * gets no edge from that path.
   */
  private DfVertex<T> last;
  private Map<DfVertex<T>, Statement> invmapping = new HashMap<>();
  private Map<Statement, DfVertex<T>> mapping = new HashMap<>();

  /**
   * The entry vertex is the first predecessor of the body, but it is not put in the statement
   * maps.
   */
  public DirectedGraph<DfVertex<T>, SimpleEdge<DfVertex<T>>> build(PrgFunc func) {
    graph = new BaseGraph<>();
    DfVertex<T> vertex = createVertex(func);
    graph.addVertex(vertex);
    last = vertex;
    visit(func.getBody(),null);
    return graph;
  }
  
  public final DirectedGraph<DfVertex<T>, SimpleEdge<DfVertex<T>>> getGraph(){
    return graph;
  }
  
  public final Map<DfVertex<T>, Statement> getInvMapping(){
    return invmapping;
  }
  
  public final Map<Statement, DfVertex<T>> getMapping(){
    return mapping;
  }
  
  /**
   * Each statement object maps to one vertex, and a later put for the same statement replaces the
   * earlier vertex in both maps.
   */
  private void addVertex(Statement stmt, DfVertex<T> vertex){
    graph.addVertex(vertex);
    invmapping.put(vertex, stmt);
    mapping.put(stmt, vertex);
  }

  /**
   * If either end is null, no edge is added, which is how a return cuts the flow to whatever
   * follows it.
   */
  private void addEdge(DfVertex<T> last, DfVertex<T> next) {
    if (last != null && next != null) {
      SimpleEdge<DfVertex<T>> e = new SimpleEdge<DfVertex<T>>(last, next);
      graph.addEdge(e.getSrc(), e.getDst(), e);
    }
  }

  protected abstract DfVertex<T> createVertex();

  protected abstract DfVertex<T> createVertex(PrgFunc func);
  
  @Override
  protected Statement visitNullStmt(NullStmt stmt, Void param) {
    DfVertex<T> vertex = createVertex(stmt);
    addVertex(stmt, vertex);
    addEdge(last, vertex);
    last = vertex;
    return stmt;
  }
  
  protected abstract DfVertex<T> createVertex(NullStmt stmt);
  
  @Override
  protected Statement visitVarDef(VarDef def, Void param) {
    DfVertex<T> vertex = createVertex(def);
    addVertex(def, vertex);
    addEdge(last, vertex);
    last = vertex;
    return def;
  }
  
  protected abstract DfVertex<T> createVertex(VarDef stmt);

  @Override
  protected Statement visitCallStmt(CallStmt stmt, Void param) {
    DfVertex<T> vertex = createVertex(stmt);
    addVertex(stmt, vertex);
    addEdge(last, vertex);
    last = vertex;
    return stmt;
  }

  protected abstract DfVertex<T> createVertex(CallStmt stmt);

  @Override
  protected Statement visitAssignmentStmt(AssignmentStmt stmt, Void param) {
    DfVertex<T> vertex = createVertex(stmt);
    addVertex(stmt,vertex);
    addEdge(last, vertex);
    last = vertex;
    return stmt;
  }

  protected abstract DfVertex<T> createVertex(AssignmentStmt stmt);
  
  @Override
  protected Statement visitRetStmt(RetStmt stmt, Void param) {
    DfVertex<T> vertex = createVertex(stmt);
    addVertex(stmt, vertex);
    addEdge(last, vertex);
    // No edge leaves a return, so the statement after it starts with no predecessor from this
    // path.
    last = null;
    return stmt;
  }

  protected abstract DfVertex<T> createVertex(RetStmt stmt);
  
  /**
   * Both branches start from the condition vertex, and their last vertices both feed one new join
   * vertex. If a branch ends in a return, its end is null and only the other branch reaches the
   * join.
   */
  @Override
  protected Statement visitIfStmt(IfStmt stmt, Void param) {
    DfVertex<T> vertex = createVertex(stmt);
    addVertex(stmt, vertex);
    addEdge(last, vertex);
    last = vertex;

    visit(stmt.getThenBranch(), null);
    DfVertex<T> l1 = last;

    // Reset so that the else branch hangs off the condition and not off the end of the then
    // branch.
    last = vertex;
    visit(stmt.getElseBranch(), null);
    DfVertex<T> l2 = last;

    DfVertex<T> lnew = createVertex();
    graph.addVertex(lnew);
    addEdge(l1, lnew);
    addEdge(l2, lnew);
    last = lnew;
    return stmt;
  }

  protected abstract DfVertex<T> createVertex(IfStmt stmt);
  
  /**
   * Each branch starts from the case vertex, and each branch's end gets an edge to the shared join
   * vertex that later code follows. A branch ending in a return adds no edge to the join.
   */
  @Override
  protected Statement visitCaseStmt(CaseStmt stmt, Void param) {
    DfVertex<T> vertex = createVertex(stmt);
    addVertex(stmt, vertex);
    addEdge(last, vertex);

    DfVertex<T> lnew = createVertex();
    graph.addVertex(lnew);
    // visit all option branches and the default branch
    Set<Statement> stmts = new HashSet<Statement>(stmt.getOption().values());
    // The set visits a statement object once even if several options share it, so that statement
    // gets a single vertex.
    stmts.add(stmt.getOther());

    for (Statement s : stmts) {
      last = vertex;
      visit(s, null);
      addEdge(last, lnew);
    }
    last = lnew;
    return stmt;
  }

  protected abstract DfVertex<T> createVertex(CaseStmt stmt);
  
  @Override
  protected Statement visitWhileStmt(WhileStmt stmt, Void param) {
    DfVertex<T> vertex = createVertex(stmt);
    addVertex(stmt, vertex);

    addEdge(last, vertex);
    last = vertex;
    visit(stmt.getBody(), null);

    // This vertex closes the back edge from the end of the body to the condition vertex. The loop
    // is left from the condition.
    DfVertex<T> lnew = createVertex();
    graph.addVertex(lnew);
    addEdge(last, lnew);
    addEdge(lnew, vertex);
    // Code after the loop is linked from the condition vertex, because the condition is the only
    // exit.
    last = vertex;

    return stmt;
  }

  protected abstract DfVertex<T> createVertex(WhileStmt stmt);
  
  @Override
  protected Statement visitDoWhileStmt(DoWhile dw, Void param) {
    DfVertex<T> lnew = createVertex();
    graph.addVertex(lnew);
    addEdge(last, lnew);
    last = lnew;
    visit(dw.getBody(), null);

    DfVertex<T> vertex = createVertex(dw);
    addVertex(dw, vertex);
    addEdge(last, vertex);
    addEdge(vertex, lnew);
    last = vertex;
    return dw;
  }

  protected abstract DfVertex<T> createVertex(DoWhile dw);

  @Override
  public Expression visit(Expression obj, Void param) {
    throw new RuntimeException("Not yet implemented");
  }
  @Override
  public Variable visit(Variable obj, Void param) {
    throw new RuntimeException("Not yet implemented");
  }

}
