/*
 * Immutable memory operand at an absolute address, and a leaf for IR traversals. It reports the
 * plain Memory IR type, so a caller that needs the segment or address must check the class.
 */
package cfg.variable;

import cfg.IrElement;
import cfg.IrType;
import cfg.Memory;

import disassembler.diStorm3.Registers;

import java.util.LinkedList;
import java.util.List;

import util.NumPrint;

/**
 * Memory at a constant address within a segment, e.g. DS:[0x804a020]; a leaf.
 */
public class GlobalVariable implements Memory {
  private final Registers segment;
  private final long      address;

  public GlobalVariable(Registers segment, long address) {
    this.segment = segment;
    this.address = address;
  }

  public Registers getSegment() {
    return segment;
  }

  public long getAddress() {
    return address;
  }

  @Override
  public String toString() {
    // The address is formatted through NumPrint, after the segment register's own text.
    return segment + ":[" + NumPrint.toString(address) + "]";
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
