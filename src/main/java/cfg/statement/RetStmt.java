/*
 * Represents a return statement that carries a map from variable names to the expressions returned
 * for them. Both the map entries and the values are used: toString prints each pair, and
 * getChildren exposes the values.
 */
package cfg.statement;

import cfg.IrElement;
import cfg.IrType;
import cfg.expression.Expression;
import cfg.variable.VariableName;

import disassembler.diStorm3.DecomposedInst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Return statement.
 * 
 */
public class RetStmt extends Statement
{
	/**
	 * The constructor and setRetval accept the map without a null check; getRetval asserts it is
	 * not null.
	 */
	private Map<VariableName, Expression> retval;

	public RetStmt(int number, DecomposedInst original, Map<VariableName, Expression> retval)
	{
		super(number, original);
		this.retval = retval;
	}

	public Map<VariableName, Expression> getRetval()
	{
		assert retval != null;
		return retval;
	}

	public void setRetval(Map<VariableName, Expression> retval)
	{
		this.retval = retval;
	}

	@Override
	public String toString()
	{
		// Every entry is followed by "; ", so an empty map prints just "return ".
		StringBuilder buffer = new StringBuilder();
		buffer.append("return ");
		for (VariableName var : retval.keySet())
		{
			buffer.append(var);
			buffer.append("::");
			buffer.append(retval.get(var));
			buffer.append("; ");
		}
		return buffer.toString();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.RetStmt;
	}

	@Override
	public List<? extends IrElement> getChildren()
	{
		return new ArrayList<IrElement>(retval.values());
	}
}
