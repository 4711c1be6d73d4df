/*
 * Immutable boolean leaf of the IR; it reports its IrType and has no children.
 */
package cfg;

import cfg.expression.Expression;

import java.util.LinkedList;
import java.util.List;

/**
 * Boolean constant of the IR; a leaf.
 */
public class BooleanConstant implements Expression {
	private final boolean value;

	public BooleanConstant(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public IrType getIrType() {
		return IrType.BooleanConstant;
	}

	@Override
	public List<? extends IrElement> getChildren() {
		// Returns a new empty list on every call, so a caller that adds to it affects neither the
		// node nor other callers.
		return new LinkedList<IrElement>();
	}
}
