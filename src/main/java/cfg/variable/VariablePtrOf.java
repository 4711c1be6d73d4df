/*
 * Takes the address of an expression, printing as "@(" expression ")", for example "@(x)". The
 * expression is its only child element.
 */
package cfg.variable;

import cfg.IrElement;
import cfg.IrType;
import cfg.expression.Expression;

import java.util.ArrayList;
import java.util.List;

public class VariablePtrOf extends VariableAddrCalc {
  public VariablePtrOf(Expression var) {
    super(var);
  }

  @Override
  public String toString() {
    return "@(" + getExpression() + ")";
  }

  @Override
  public IrType getIrType() {
    return IrType.VariablePtrOf;
  }

  @Override
  public List<? extends IrElement> getChildren() {
    // A new one-element list is created per call, holding just the wrapped expression.
    ArrayList<IrElement> ret = new ArrayList<>(1);

    ret.add(getExpression());

    return ret;
  }
}
