package reduction;

import cfg.Application;
import cfg.IntConstant;
import cfg.IrReplaceExprTraverser;
import cfg.IrType;
import cfg.expression.Expression;
import cfg.expression.VariableRefUnlinked;
import cfg.statement.AssignmentStmt;
import cfg.unlinker.HllVariable;
import cfg.variable.ArrayAccess;
import cfg.variable.SsaVariable;

import java.util.List;

import knowledge.KnowDynamicArrayAccess;
import knowledge.KnowledgeBase;

/**
 * <p>Replaces runtime constant array read / write accesses by explicit local
 * variables.</p>
 * 
 * <p>Replace of array access with known index with local variable.</p>
 * 
 * <pre>
 * b = arr[1]		=&gt;		b = prefix_arr_1
 * arr[2] = b		=&gt;		prefix_arr_2 = b
 * </pre>
 * 
 * 
 */
public class ArrayVarReplacer extends IrReplaceExprTraverser<Void> {

	/**
	 * Local variable name prefix.
	 */
	private String varPrefix;

	/**
	 * Replaces the constant array accesses of all functions of the
	 * application.
	 * 
	 * @param application
	 * @param varPrefix
	 *            prefix to be used for local variable name
	 */
	public static void process(Application application, String varPrefix) {
		ArrayVarReplacer rep = new ArrayVarReplacer(varPrefix,
				application.getKb());
		rep.visitCollection(application.getFunctions(), null);
	}

	/**
	 * Ctor
	 * 
	 * @param varPrefix
	 *            local variable name prefix
	 * @param knowledgeBase
	 *            already calculated data within the knowledge base
	 */
	public ArrayVarReplacer(String varPrefix, KnowledgeBase knowledgeBase) {
		this.varPrefix = varPrefix;
		// Queried once, so the result reflects the knowledge base as it is at construction.
		this.kdaa = knowledgeBase
				.getEntry(KnowDynamicArrayAccess.class);
	}

	/**
	 * Information on knowledge about static / dynamic array accesses. Is used
	 * for classification if local variable should be created for the array or
	 * not.
	 */
	private KnowDynamicArrayAccess kdaa;

	@Override
	protected void visitAssignmentStmt(AssignmentStmt cur, Void arg) {
		// 1. replace array accesses on right side
		super.visitAssignmentStmt(cur, null);

		// 2. replace array accesses on left side
		List dest = cur.getDestination();
		// Destinations are replaced in place by index, so list positions and length stay the same.
		for (int i = 0; i < dest.size(); i++) {
			if (dest.get(i) instanceof ArrayAccess) {
				ArrayAccess as = (ArrayAccess) dest.get(i);
				// The decision is per base array: either every access to an array is replaced or
				// none is, so one array never ends up as a mix of variables and array accesses.
				if (!kdaa.hasDynamicAccess(as.getBase())) {
					// Any array without dynamic access must have a constant index; createVarName
					// casts it.
					assert as.getIndex().getIrType() == IrType.IntConstant;

					HllVariable hv = createVarName(as);
					// Written elements become SSA variables with version 0.
					dest.set(i, new SsaVariable(hv, 0));
				}
			}
		}
	}

	/**
	 * Creates a variable name.
	 * 
	 * @param aa
	 *            array access, which serves as base of the variable name
	 * @return HllVariable to be used as replacement for the array access
	 */
	private HllVariable createVarName(ArrayAccess aa) {
		// Same base and index always give the same name, so all accesses to one element share one
		// variable; e.g. prefix lar, base arr, index 2 gives lar_arr_2, and index -4 gives
		// lar_arr_-4.
		String name = varPrefix + "_" + aa.getBase().getName().toString() + "_"
				+ ((IntConstant) aa.getIndex()).getValue();
		return new HllVariable(name);
	}

	@Override
	protected Expression visitVariableArray(ArrayAccess in, Void arg) {
		if (!kdaa.hasDynamicAccess(in.getBase())) {
			assert in.getIndex().getIrType() == IrType.IntConstant;

			HllVariable hv = createVarName(in);
			// Reads become unlinked references, to be bound to the new definitions by a later
			// linking step.
			return new VariableRefUnlinked(hv);
		}
		return super.visitVariableArray(in, arg);
	}

}
