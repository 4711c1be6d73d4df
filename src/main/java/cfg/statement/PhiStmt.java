/*
 * Represents an SSA phi statement that assigns to one SSA variable a value chosen by predecessor
 * block number. Incoming values are added with addPredvar and read back through getOption; the
 * single destination is the phi variable, and the statement reports that variable's version as its
 * number.
 */
package cfg.statement;

import cfg.Assignable;
import cfg.IrElement;
import cfg.IrType;
import cfg.expression.Expression;
import cfg.variable.SsaVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.NumPrint;

/**
 * Phi-Functions. Statements used in SSA-mode to merge values from different
 * basic blocks.
 * 
 */
public class PhiStmt extends Statement implements Assignment
{
	/**
	 * Maps a predecessor vertex number to the expression flowing in from it; as a HashMap it gives
	 * no fixed iteration order, so toString output order is unspecified.
	 */
	private HashMap<Long, Expression> option;
	private SsaVariable varname;

	public PhiStmt(SsaVariable varname)
	{
		option = new HashMap<Long, Expression>();
		this.varname = varname;
	}

	public void setVarname(SsaVariable varname)
	{
		this.varname = varname;
	}

	public SsaVariable getVarname()
	{
		return varname;
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(varname);
		buffer.append(" := phi( ");
		for (Long key : option.keySet())
		{
			buffer.append(NumPrint.toString(key.longValue()));
			buffer.append("::");
			buffer.append(option.get(key));
			buffer.append("; ");
		}
		buffer.append(")");
		return buffer.toString();
	}

	public void addPredvar(Long vertexNumber, Expression val)
	{
		// A repeated vertex number is caught only when assertions are enabled; otherwise put
		// replaces the earlier expression.
		assert (option.containsKey(vertexNumber) == false);
		option.put(vertexNumber, val);
	}

	public HashMap<Long, Expression> getOption()
	{
		return option;
	}

	@Override
	public List<Assignable> getDestination()
	{
		List<Assignable> ret = new ArrayList<Assignable>(1);
		ret.add(varname);
		return ret;
	}

	/**
	 * Returns the SSA version instead of the stored statement number, which is -1 because the
	 * constructor uses the no-argument super constructor.
	 */
	@Override
	public int getNumber()
	{
		return varname.getVersion();
	}

	@Override
	public IrType getIrType()
	{
		return IrType.PhiStmt;
	}

	@Override
	public List<? extends IrElement> getChildren()
	{
		// Only the incoming expressions are children; the phi variable is reached through
		// getDestination instead.
		return new ArrayList<IrElement>(option.values());
	}
}
