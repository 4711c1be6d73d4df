/*
 * Immutable memory leaf identified only by its offset. It shares the Memory IR type with
 * GlobalVariable, so the two are told apart by class. Nothing restricts the offset, which may be
 * negative and prints through NumPrint.
 */
package cfg.variable;

import cfg.IrElement;
import cfg.IrType;
import cfg.Memory;

import java.util.LinkedList;
import java.util.List;

import util.NumPrint;

/**
 * Memory at a constant offset from the stack pointer; a leaf.
 */
public class StackVariable implements Memory {
  private final long offset;

  public StackVariable(long offset) {
    this.offset = offset;
  }

  public long getOffset() {
    return offset;
  }

  @Override
  public String toString() {
    return "stack[" + NumPrint.toString(offset) + "]";
  }

  @Override
  public IrType getIrType() {
    return IrType.Memory;
  }

  @Override
  public List<? extends IrElement> getChildren() {
    return new LinkedList<>();
  }
}
