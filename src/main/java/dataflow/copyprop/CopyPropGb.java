/*
 * Supplies the vertices for copy propagation, with def, use and kill held as pairs of variables. A
 * def pair (d, s) records that d now holds a copy of s. Use and kill pairs (null, v) name single
 * variables that are read or written. The function entry defines (p, null) for each parameter.
 * Only an assignment whose two sides are both plain variable references creates a copy.
 */
package dataflow.copyprop;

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

import util.Pair;

public class CopyPropGb extends GraphBuilder<Pair<Variable, Variable>> {
  /**
   * One set is shared as the empty def, use or kill of many vertices, so adding to it through one
   * vertex would change them all.
   */
  private final Set<Pair<Variable, Variable>> empty = new HashSet<>();
    
  /**
   * Every variable that the collector finds in e is wrapped as (null, v), with its first slot
   * empty. This is the shape that CopyPropagation's kill check asserts.
   */
  protected Set<Pair<Variable, Variable>> getVarRef(Expression e){
    VariableAccessCollector g = new VariableAccessCollector();
    g.visit(e, null);
    Set<Pair<Variable, Variable>> def = new HashSet<>();
    for(Variable v : g.getReferenced()){
      def.add(new Pair<Variable,Variable>(null, v));
    }
    return def;
  }
  
  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(AssignmentStmt stmt) {
    // The variables referenced in the destination are killed, which removes any copy that has them
    // at either end.
    Set<Pair<Variable, Variable>> kill = getVarRef(stmt.getDestination());
    Set<Pair<Variable, Variable>> def = new HashSet<>();
    // For a = b, both sides are VariableRefLinked, so def gets (a, b). For a = b + 1, def stays
    // empty because the source is not a plain reference.
    if( stmt.getSource() instanceof VariableRefLinked && stmt.getDestination() instanceof VariableRefLinked ){
      VariableRefLinked dst = (VariableRefLinked) stmt.getDestination();
      VariableRefLinked src = (VariableRefLinked) stmt.getSource();
      def.add(new Pair<Variable,Variable>(dst.getReference(), src.getReference()));
    }
    Set<Pair<Variable, Variable>> use = getVarRef(stmt.getSource());
    return new AstBlock<>(def, use, kill);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(PrgFunc func) {
    Set<Pair<Variable, Variable>> def = new HashSet<>();
    // A parameter's pair has a null source, so it never names a variable to substitute.
    for(Variable v: func.getParam()){
      def.add(new Pair<Variable,Variable>(v, null));
    }
    return new AstBlock<>(def, empty, empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex() {
    return new AstBlock<>(empty, empty, empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(NullStmt stmt) {
    return new AstBlock<>(empty, empty, empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(VarDef stmt) {
    return new AstBlock<>(empty, empty, empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(CallStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCall()), empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(RetStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getRetval()), empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(IfStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(CaseStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(WhileStmt stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

  @Override
  protected AstBlock<Pair<Variable, Variable>> createVertex(DoWhile stmt) {
    return new AstBlock<>(empty, getVarRef(stmt.getCondition()), empty);
  }

}
