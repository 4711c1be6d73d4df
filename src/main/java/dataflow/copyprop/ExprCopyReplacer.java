/*
 * Replaces each variable reference whose variable is a key in the map with a new reference to the
 * mapped variable, counting each replacement.
 */
package dataflow.copyprop;

import ast.expression.Expression;
import ast.traverser.AstExpressionTraverser;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;

import java.util.Map;

class ExprCopyReplacer extends AstExpressionTraverser<Map<Variable, Variable>> {
  private int changes = 0;

  public final int getChanges() {
    return changes;
  }

  @Override
  protected Expression visitVariableRefLinked(VariableRefLinked obj, Map<Variable, Variable> param) {
    if (param.containsKey(obj.getReference())) {
      Variable old = obj.getReference();
      Variable ref = param.get(old);
      changes++;
      return new VariableRefLinked(ref);
    }
    return obj;
  }

}
