/*
 * Rewrites a statement tree using a per-statement map from variables to their replacements, looked
 * up in defset. process runs it through AstTraverser and returns the count of rewritten references
 * plus the number of removed self-assignments.
 */
package dataflow.copyprop;

import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.NullStmt;
import ast.statement.Statement;
import ast.traverser.AstStatementTraverser;
import ast.traverser.AstTraverser;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;

import java.util.Map;

public class CopyReplacer extends AstStatementTraverser<Map<Variable, Variable>> {
  private ExprCopyReplacer expr = new ExprCopyReplacer();
  private Map<Statement, Map<Variable, Variable>> defset;
  private int changes = 0;

  public CopyReplacer(Map<Statement, Map<Variable, Variable>> defset) {
    this.defset = defset;
  }

  public static int process(Statement stmt, Map<Statement, Map<Variable, Variable>> defset) {
    CopyReplacer r = new CopyReplacer(defset);
    new AstTraverser<>(r).visit(stmt, null);
    return r.getChanges();
  }

  public final int getChanges() {
    return changes+expr.getChanges();
  }

  @Override
  public Statement visit(Statement obj, Map<Variable, Variable> param) {
    // The caller's map is replaced by this statement's own entry, which is null if defset has
    // none. With assertions on, that trips the checks below.
    return super.visit(obj, defset.get(obj));
  }

  @Override
  protected Statement visitAssignmentStmt(AssignmentStmt obj, Map<Variable, Variable> param) {
    // Only the source is rewritten. The destination keeps its variable, so the assignment target
    // is never renamed.
    Expression src = visit(obj.getSource(), param);
    obj.setSource(src);

    // an assignment of a variable to itself is removed
    if (obj.getSource() instanceof VariableRefLinked && obj.getDestination() instanceof VariableRefLinked) {
      VariableRefLinked sl = (VariableRefLinked) (obj.getSource());
      VariableRefLinked dl = (VariableRefLinked) (obj.getDestination());
      // References are compared by identity. For example, if b maps to a, then a = b becomes a = a
      // and is replaced by an empty statement.
      if(sl.getReference() == dl.getReference()) {
        changes++;
        return new NullStmt();
      }
    }
    return obj;
  }

  @Override
  public Expression visit(Expression obj, Map<Variable, Variable> param) {
    assert (param != null);
    return expr.visit(obj, param);
  }

  @Override
  public Variable visit(Variable obj, Map<Variable, Variable> param) {
    assert (param != null);
    return expr.visit(obj, param);
  }

}
