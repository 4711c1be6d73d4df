/*
 * A named element of the control-flow form whose name can be replaced.
 */
package cfg.variable;

import cfg.IrElement;

public interface Variable extends IrElement {
  public VariableName getName();
  public void setName(VariableName name);
}
