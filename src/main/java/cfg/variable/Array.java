package cfg.variable;

import cfg.IrElement;
import cfg.IrType;

import java.util.LinkedList;
import java.util.List;

/**
 * Local array of size 4-byte elements, starting offset elements into the local frame. It prints as
 * its name; ArrayAccess makes it memory.
 */
public class Array implements Variable {
  /**
   * Replaceable through setName while offset and size stay fixed; toString uses the current name,
   * so the name must not be null when the array is printed.
   */
  private VariableName name;
  private final long   offset;
  private final long   size;

  public Array(VariableName name, long offset, long size) {
    this.name = name;
    this.offset = offset;
    this.size = size;
  }

  @Override
  public VariableName getName() {
    return name;
  }

  @Override
  public void setName(VariableName name) {
    this.name = name;
  }

  public long getOffset() {
    return offset;
  }

  public long getSize() {
    return size;
  }

  @Override
  public String toString() {
    return name.toString();
  }

  @Override
  public IrType getIrType() {
    return IrType.Array;
  }

  @Override
  public List<? extends IrElement> getChildren() {
    // A fresh empty list, so IR traversals stop at the array.
    return new LinkedList<>();
  }
}
