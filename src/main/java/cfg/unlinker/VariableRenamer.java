package cfg.unlinker;

import cfg.IrTraverser;
import cfg.function.Function;
import cfg.function.PrgFunction;
import cfg.function.argument.FuncVariables;
import cfg.variable.Array;
import cfg.variable.SsaVariable;
import cfg.variable.Variable;

/**
 * Renames all function-local SSA variables and arrays to VARNAME, followed by
 * a counter that restarts in every function.
 * 
 */
public class VariableRenamer extends IrTraverser<Void, Void>
{
	/**
	 * With nr this gives tmp0, tmp1, tmp2, ...
	 */
	private static final String VARNAME = "tmp";
	private int nr = 0;
	private PrgFunction func = null;

	/**
	 * Starts a fresh renamer, with the counter at 0.
	 */
	public static void rename(Object object)
	{
		new VariableRenamer().visit(object, null);
	}

	@Override
	protected Void visitPrgFunction(PrgFunction function, Void arg)
	{
		assert (func == null);
		func = function;
		super.visitPrgFunction(function, arg);
		assert (func == function);
		func = null;
		return null;
	}

	@Override
	protected Void visitSsaVariable(SsaVariable variable, Void arg)
	{
		// Reads func, so SSA variables must be reached inside a PrgFunction. Variables named by
		// FuncVariables, or found in the parameter list, keep their names.
		if (!(variable.getName() instanceof FuncVariables) && !func.getInternParam().contains(variable))
		{
			// variable is a function stack variable, rename it
			rename(variable);
			// All versions collapse to 0, so names alone must tell variables apart.
			variable.setVersion(0);
		}
		return null;
	}

	@Override
	protected Void visitArray(Array array, Void arg)
	{
		rename(array);
		return null;
	}

	/**
	 * Sets the name of the {@link Variable} to the VARNAME with a lower
	 * increment per function.
	 * 
	 * @param variable
	 */
	private void rename(Variable variable)
	{
		// The third variable renamed in a function becomes tmp2.
		String name = VARNAME + Integer.toString(nr);
		nr++;
		variable.setName(new HllVariable(name));
	}

	@Override
	protected Void visitFunction(Function function, Void arg)
	{
		// Reset here, so numbering restarts in every function.
		nr = 0;
		return super.visitFunction(function, arg);
	}
}
