/*
 * Represents one numbered definition of a named variable in single-assignment form, pairing a name
 * with a version number. Both fields can be changed after construction. It prints as name:version
 * (for example "x:3") and has no child elements.
 */
package cfg.variable;

import cfg.Assignable;
import cfg.IrElement;
import cfg.IrType;

import java.util.LinkedList;
import java.util.List;

public class SsaVariable implements Variable, Assignable {
  private VariableName name;
  private int          version;

  public SsaVariable(VariableName var, int version) {
    this.name = var;
    this.version = version;
  }

  @Override
  public VariableName getName() {
    return name;
  }

  @Override
  public void setName(VariableName name) {
    this.name = name;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return name + ":" + version;
  }

  @Override
  public IrType getIrType() {
    return IrType.Variable;
  }

  @Override
  public List<? extends IrElement> getChildren() {
    // A new empty list is returned on every call, so callers may modify it without affecting the
    // variable.
    return new LinkedList<>();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null name adds 0 here. So for a name with hash h and version 2, the result is
    // 31*(31*1+h)+2.
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + version;
    return result;
  }
}
