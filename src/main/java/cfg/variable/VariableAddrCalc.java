/*
 * Holds the address expression of a computed memory operand; setExpression lets a pass rewrite the
 * operand in place.
 */
package cfg.variable;

import cfg.Memory;
import cfg.expression.Expression;

/**
 * Memory given by an address expression (dereference or address-of).
 */
public abstract class VariableAddrCalc implements Memory {
  private Expression expression;

  protected VariableAddrCalc(Expression expression) {
    this.expression = expression;
  }

  public Expression getExpression() {
    return expression;
  }

  public void setExpression(Expression expression) {
    this.expression = expression;
  }
}
