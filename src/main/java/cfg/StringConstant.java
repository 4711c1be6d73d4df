/*
 * Immutable string leaf of the IR, printed in double quotes with its content as is.
 */
package cfg;

import cfg.expression.Expression;

import java.util.LinkedList;
import java.util.List;

/**
 * String constant of the IR, used as argument of the string write; a leaf.
 */
public class StringConstant implements Expression {
	private final String content;

	public StringConstant(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "\"" + content + "\"";
	}

	@Override
	public IrType getIrType() {
		return IrType.StringConstant;
	}

	@Override
	public List<? extends IrElement> getChildren() {
		// A new empty list, since a string constant has no subexpressions to visit.
		return new LinkedList<IrElement>();
	}
}
