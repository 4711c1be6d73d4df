/*
 * Models one function of the analysed program. On construction it builds a FunctionGraph from its
 * basic blocks, takes the single block without predecessors as entry, and collects the blocks
 * without successors as exits. Later passes fill in calling-convention data: preserved registers,
 * return registers, parameter count, stack sizes and arrays by stack offset. Two setters also edit
 * the code. setParamCount adds a phi for each parameter to the entry block, and addReturnVariable
 * adds the register to the return statement of every exit. Parameters are kept as SSA variables
 * internally and exposed as prototype parameters of generic type.
 */
package cfg.function;

import ast.type.Type;

import cfg.IrElement;
import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.expression.VariableRefUnlinked;
import cfg.statement.RetStmt;
import cfg.statement.Statement;
import cfg.unlinker.HllVariable;
import cfg.variable.Array;
import cfg.variable.SsaVariable;
import cfg.variable.Variable;
import cfg.variable.VariableName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.NumPrint;

public class PrgFunction extends Function
{
	/**
	 * Entry address, also shown in hex by toString.
	 */
	private long addr;
	private FunctionGraph graph;
	private BasicBlock entry;
	private List<BasicBlock> exit = new ArrayList<BasicBlock>();
	private Collection<VariableName> preserves;
	/**
	 * Return registers in the order they were added; addReturnVariable keeps them free of
	 * duplicates.
	 */
	private List<VariableName> returns = new ArrayList<VariableName>();
	private int backupSize;
	private boolean useEbpAsStackAddressing;
	private int stacksize;

	/**
	 * Starts empty because setParamCount asserts that no parameters exist yet.
	 */
	private ArrayList<Variable> param = new ArrayList<Variable>(0);

	// maps the start offset of every array to the array
	private Map<Long, Array> arrays = new HashMap<Long, Array>();

	public PrgFunction(long addressFunctionEntry, Collection<BasicBlock> bbs)
	{
		this.addr = addressFunctionEntry;

		entry = null;
		graph = new FunctionGraph(bbs);
		// Entry detection depends on in-edges, so if a loop jumps back to the first block, no
		// block qualifies and construction fails with "Function needs an entry point".
		for (BasicBlock bb : graph.vertexSet())
		{
			if (bb.getInlist().isEmpty())
			{
				if (entry == null)
					entry = bb;
				else
				{
					throw new RuntimeException("Function can have only one entry point (" + NumPrint.toString(addressFunctionEntry) + ")");
				}
			}

			// Blocks ending in a statement that is not a jump have no out-edges and so count as
			// exits.
			if (bb.getOutlist().isEmpty())
				exit.add(bb);
		}
		if (entry == null)
			throw new RuntimeException("Function needs an entry point");
	}

	public void addArray(Array newArray)
	{
		// A second array at the same offset replaces the first.
		arrays.put(newArray.getOffset(), newArray);
	}

	public Array getArray(long offset)
	{
		// Returns null when no array starts at this offset.
		return arrays.get(offset);
	}

	public Collection<Array> getArrays()
	{
		// A live view of the map, so arrays added later appear in it.
		return arrays.values();
	}

	public long getAddr()
	{
		return addr;
	}
	
	// the parameters (arg0,...,argN-1)
	public ArrayList<Variable> getInternParam()
	{
		return param;
	}
	public void setParamCount(int size)
	{
		assert (param.size() == 0);
		param = new ArrayList<Variable>(size);
		// For size 2 this creates arg0 and arg1, both with SSA index 0, and inserts one phi for
		// each into the entry block.
		for (int i = 0; i < size; i++)
		{
			SsaVariable v = new SsaVariable(new HllVariable("arg" + i), 0);
			param.add(v);
			entry.insertPhi(v);
		}
	}
	public int getParamCount()
	{
		return param.size();
	}
	public int getStacksize()
	{
		return stacksize;
	}
	public void setStacksize(int stacksize)
	{
		this.stacksize = stacksize;
	}
	public void setBackupSize(int backupSize)
	{
		this.backupSize = backupSize;
	}
	public int getBackupSize()
	{
		return backupSize;
	}
	public boolean useEbpAsStackAddressing()
	{
		return useEbpAsStackAddressing;
	}
	public void setUseEbpAsStackAddressing(boolean useEbpAsStackAddressing)
	{
		this.useEbpAsStackAddressing = useEbpAsStackAddressing;
	}
	@Override
	public Collection<VariableName> getPreserves()
	{
		// Null until setPreserves is called.
		return preserves;
	}
	public void setPreserves(Collection<VariableName> preserves)
	{
		this.preserves = preserves;
	}

	
	/**
	 * Add a new return value of this function and adds this variable (register)
	 * to every RetStmt of the exit blocks.
	 * @param name The variable name of the return.
	 */
	public void addReturnVariable(VariableName name)
	{
		// A known register only gets checked, under assertions, against every exit's RetStmt; a
		// new one is added to every exit's RetStmt and then appended to returns.
		if (returns.contains(name))
		{
			for (BasicBlock out : exit)
			{
				Statement s = out.getCode().getLast();
				assert (s.getIrType() == IrType.RetStmt);
				// Every exit block must end in a RetStmt; otherwise this cast throws
				// ClassCastException.
				RetStmt ret = (RetStmt) s;
				assert (ret.getRetval().containsKey(name));
			}
		} else
		{
			for (BasicBlock out : exit)
			{
				Statement s = out.getCode().getLast();
				assert (s.getIrType() == IrType.RetStmt);
				RetStmt ret = (RetStmt) s;
				ret.getRetval().put(name, new VariableRefUnlinked(name));
			}
			returns.add(name);
		}
	}

	@Override
	public List<VariableName> getReturns()
	{
		return returns;
	}
	@Override
	public String toString()
	{
		// An entry address of 0x401000 prints as "f401000".
		return "f" + Long.toHexString(getAddr());
	}
	public BasicBlock getEntry()
	{
		return entry;
	}
	public Collection<BasicBlock> getExit()
	{
		return exit;
	}
	public FunctionGraph getGraph()
	{
		return graph;
	}
	@Override
	public IrType getIrType()
	{
		return IrType.FuncProgram;
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends IrElement> getChildren()
	{
		// A copy of the blocks whose order comes from a HashSet, so it is not fixed.
		return new ArrayList<BasicBlock>(graph.vertexSet());
	}

	@Override
	public Type getReturnType()
	{
		return Type.Generic;
	}

	@Override
	public List<FuncProtParam> getParam()
	{
		// Each internal parameter becomes a prototype parameter named after its variable, always
		// with the generic type.
		ArrayList<FuncProtParam> parameters = new ArrayList<FuncProtParam>(getParamCount());
		for(Variable v : getInternParam())
		{
			parameters.add(new FuncProtParam(v.getName().toString(), Type.Generic));
		}
		return parameters;
	}
}
