/*
 * Removes phi statements by turning each into plain copies through a temporary variable, with no
 * graph analysis. visitPrgFunction keeps the current function in func and visitBasicBlock keeps
 * the current block in phibb; each is cleared afterwards and asserted not to nest, so visitPhiStmt
 * can find predecessor blocks and the block holding the phi. Each predecessor gets a copy into the
 * temporary before its last statement, and the phi's block gets a copy from the temporary just
 * before the phi, which is then marked deleted.
 */
package cfg.unlinker;

import cfg.Assignable;
import cfg.IrTraverser;
import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.expression.Expression;
import cfg.expression.VariableRefUnlinked;
import cfg.function.FuncProtParam;
import cfg.function.PrgFunction;
import cfg.statement.AssignmentStmt;
import cfg.statement.PhiStmt;
import cfg.variable.SsaVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tries to eliminate all phi-functions in a SSA tree by simple translating
 * them. No graph analysis at all happens.
 * 
 */
public class SimpleSsaBacktranslation extends IrTraverser<Void, Void>
{
	private PrgFunction func;

	public static void translate(Collection<PrgFunction> prgFunctions)
	{
		new SimpleSsaBacktranslation().visit(prgFunctions, null);
	}

	@Override
	protected Void visitAssignmentStmt(AssignmentStmt assignment, Void arg)
	{
		super.visitAssignmentStmt(assignment, arg);
		// Once the children have been visited, a source whose IR type is a phi statement causes an
		// exception.
		if (assignment.getSource().getIrType() == IrType.PhiStmt)
		{
			throw new RuntimeException("should not reach this code");
		}
		return null;
	}

	private BasicBlock phibb = null;

	@Override
	protected Void visitPhiStmt(PhiStmt phi, Void arg)
	{
		// A phi whose variable name equals a parameter name gets no copies and is only marked
		// deleted.
		for (FuncProtParam parameter : func.getParam())
		{
			if (parameter.name.equals(phi.getVarname().getName().toString()))
			{
				// this is a function parameter
				phi.setDeleted();
				return null;
			}
		}
		assert (func != null);
		// For a phi of x with options from blocks 3 and 5, blocks 3 and 5 each get "x_t := their
		// expression", and "x := x_t" goes before the phi; every new variable has version 0 and
		// every new statement has number 0.
		HllVariable tmp = new HllVariable(phi.getVarname().getName() + "_t");
		for (Long bbnr : phi.getOption().keySet())
		{
			BasicBlock bb = func.getGraph().getVertex(bbnr);
			Expression expr = phi.getOption().get(bbnr);
			SsaVariable tmpvar = new SsaVariable(tmp, 0);
			List<Assignable> dst = new ArrayList<Assignable>();
			dst.add(tmpvar);
			AssignmentStmt stmt = new AssignmentStmt(0, dst, expr);
			// TODO we assume that there is only a jump instruction at the end of the predecessor BB, otherwise this might be wrong and must become more
			// complicated
			bb.getCode().add(bb.getCode().size() - 1, stmt);
		}
		SsaVariable variable = new SsaVariable(phi.getVarname().getName(), 0);
		List<Assignable> dst = new ArrayList<Assignable>();
		dst.add(variable);
		AssignmentStmt stmt = new AssignmentStmt(0, dst, new VariableRefUnlinked(tmp));
		// The copy takes the phi's current index, which moves the phi one place later in the same
		// list.
		phibb.getCode().add(phibb.getCode().indexOf(phi), stmt);
		phi.setDeleted();

		return null;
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
	protected Void visitBasicBlock(BasicBlock bb, Void arg)
	{
		assert (this.phibb == null);
		this.phibb = bb;
		// Walks by index and rereads the size on each pass, because visiting a phi inserts
		// statements into block code lists.
		for (int k = 0; k < bb.getCode().size(); k++)
		{
			visit(bb.getCode().get(k), arg);
		}
		assert (this.phibb == bb);
		this.phibb = null;
		return null;
	}
}
