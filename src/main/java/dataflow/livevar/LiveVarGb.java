/*
 * Each createVertex overload turns one kind of AST statement into an AstBlock. Assignments and
 * declarations define variables, the function vertex defines its parameters, and calls, returns
 * and branch conditions only read. Reads are gathered by running VariableAccessCollector over the
 * expression. The shared empty set is handed to many vertices at once, so it must never be
 * modified.
 */
package dataflow.livevar;

import ast.PrgFunc;
import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.CallStmt;
import ast.statement.CaseStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.NullStmt;
import ast.statement.RetStmt;
import ast.statement.VarDef;
import ast.statement.WhileStmt;
import ast.traverser.VariableAccessCollector;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;

import dataflow.AstBlock;
import dataflow.GraphBuilder;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds the liveness graph. Def holds the variables a statement writes, use those it reads; kill
 * equals def.
 */
public class LiveVarGb extends GraphBuilder<Variable> {
  /**
   * One instance shared by many vertices; adding to it would change all of them at once.
   */
  private final Set<Variable> empty = new HashSet<>();

  public LiveVarGb() {
  }

  private static Set<Variable> getVarRef(Expression e) {
    VariableAccessCollector g = new VariableAccessCollector();
    g.visit(e, null);
    // Copied into a fresh set, because createVertex(AssignmentStmt) adds the destination's
    // variables to the result.
    return new HashSet<>(g.getReferenced());
  }

  @Override
  protected AstBlock<Variable> createVertex(AssignmentStmt stmt) {
    Set<Variable> def = new HashSet<>();
    Set<Variable> use = getVarRef(stmt.getSource());
    // Only a plain variable destination counts as a definition; "a := b" gives def {a} and use
    // {b}.
    if (stmt.getDestination() instanceof VariableRefLinked) {
      def.add(((VariableRefLinked) stmt.getDestination()).getReference());
    } else {
      // A store through a pointer or into an array reads the variables of the destination.
      use.addAll(getVarRef(stmt.getDestination()));
    }
    // Passing def twice makes kill the same set object as def.
    return new AstBlock<>(def, use, def);
  }

  @Override
  protected AstBlock<Variable> createVertex(PrgFunc func) {
    // Parameters count as defined at the function's vertex, so they never reach that vertex's in
    // set.
    Set<Variable> def = new HashSet<>(func.getParam());
    return new AstBlock<>(def, empty, def);
  }

  @Override
  protected AstBlock<Variable> createVertex() {
    // Vertices not tied to a statement neither read nor write anything.
    return new AstBlock<>(empty, empty, empty);
  }

  @Override
  protected AstBlock<Variable> createVertex(NullStmt stmt) {
    return new AstBlock<>(empty, empty, empty);
  }

  @Override
  protected AstBlock<Variable> createVertex(VarDef stmt) {
    // The definition initialises the variable.
    Set<Variable> def = new HashSet<>();
    def.add(stmt.getVariable());
    return new AstBlock<>(def, empty, def);
  }

  @Override
  protected AstBlock<Variable> createVertex(CallStmt stmt) {
    // A call statement reads the variables in its arguments and defines none here; writes made by
    // the callee are not modelled.
    return new AstBlock<>(empty, getVarRef(stmt.getCall()), empty);
  }

  @Override
  protected AstBlock<Variable> createVertex(RetStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getRetval()), empty);
  }

  @Override
  protected AstBlock<Variable> createVertex(IfStmt stmt) {
    // Branches and loops contribute only the reads of their condition at this vertex.
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

  @Override
  protected AstBlock<Variable> createVertex(CaseStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

  @Override
  protected AstBlock<Variable> createVertex(WhileStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

  @Override
  protected AstBlock<Variable> createVertex(DoWhile stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

}
