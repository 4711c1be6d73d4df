/*
 * Immutable integer leaf of the IR; its long value prints through NumPrint, and it has no
 * children.
 */
package cfg;

import cfg.expression.Expression;

import java.util.LinkedList;
import java.util.List;

import util.NumPrint;

/**
 * Integer constant of the IR; a leaf.
 */
public class IntConstant implements Expression {
	private final long value;

	public IntConstant(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return NumPrint.toString(value);
	}

	@Override
	public IrType getIrType() {
		return IrType.IntConstant;
	}

	@Override
	public List<? extends IrElement> getChildren() {
		// A new empty list on each call; adding to it changes nothing in the tree.
		return new LinkedList<IrElement>();
	}
}
