/*
 * Models an indexed access into an array as a memory location for the control-flow form. It holds
 * a base array and an index expression, both of which must be non-null. It prints as base[index],
 * for example "a[i+1]".
 */
package cfg.variable;

import cfg.IrElement;
import cfg.IrType;
import cfg.Memory;
import cfg.expression.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Its children, as used by a generic walk over elements, are built fresh on each call from the
 * index expression.
 */
public class ArrayAccess implements Memory {
  private Expression index;
  private Array      base;

  public ArrayAccess(Array base, Expression index) {
    // The asserts only run when assertions are enabled, so with them off a null base or index is
    // accepted.
    assert (base != null);
    assert (index != null);

    this.base = base;
    this.index = index;
  }

  public Expression getIndex() {
    return index;
  }

  public void setIndex(Expression index) {
    assert (index != null);
    this.index = index;
  }

  public Array getBase() {
    return base;
  }

  public void setBase(Array base) {
    assert (base != null);
    this.base = base;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(base);
    sb.append("[");
    sb.append(index);
    sb.append("]");
    return sb.toString();
  }

  @Override
  public IrType getIrType() {
    return IrType.VariableArray;
  }

  @Override
  public List<? extends IrElement> getChildren() {
    ArrayList<IrElement> ret = new ArrayList<>(2);

    ret.add(index);

    return ret;
  }
}
