/*
 * Dereferences the address given by an expression, printing as "*" followed by the expression. The
 * expression is its only child element.
 */
package cfg.variable;

import cfg.IrElement;
import cfg.IrType;
import cfg.expression.Expression;

import java.util.ArrayList;
import java.util.List;

public class VariablePtrDeref extends VariableAddrCalc {
  public VariablePtrDeref(Expression var) {
    super(var);
  }

  @Override
  public String toString() {
    return "*" + getExpression();
  }

  @Override
  public IrType getIrType() {
    return IrType.VariablePtrDeref;
  }

  @Override
  public List<? extends IrElement> getChildren() {
    // A new list is built on each call, so changing it does not alter the dereference.
    ArrayList<IrElement> ret = new ArrayList<>(1);

    ret.add(getExpression());

    return ret;
  }
}
