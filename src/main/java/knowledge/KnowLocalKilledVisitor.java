/*
 * Fills a caller-supplied map from each program function to the names of the non-local-scope SSA
 * variables in its body. The function being visited is passed down as the traversal parameter, so
 * each SSA variable is attributed to the function whose subtree contains it.
 */
package knowledge;

import cfg.IrTraverser;
import cfg.function.Function;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.variable.SsaVariable;
import cfg.variable.VariableName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

class KnowLocalKilledVisitor extends IrTraverser<Void, Function> {

	private HashMap<Function, Set<VariableName>> kills;

	public KnowLocalKilledVisitor(HashMap<Function, Set<VariableName>> kills) {
		this.kills = kills;
	}

	@Override
	protected Void visitSsaVariable(SsaVariable ssa, Function caller) {
		// kills.get(caller) relies on visitPrgFunction having stored the set before descending.
		if (!ssa.getName().onlyLocalScope())
			kills.get(caller).add(ssa.getName());
		return null;
	}

	@Override
	protected Void visitPrgFunction(PrgFunction func, Function caller) {
		// Functions are expected only at the top level, with no caller passed in.
		assert (caller == null);

		kills.put(func, new HashSet<>());
		return super.visitPrgFunction(func, func);
	}

	@Override
	protected Void visitLibFunction(LibFunction func, Function caller) {
		assert (caller == null);
		// Visiting a library function always throws.
		throw new RuntimeException("should not reached this point");
	}
}
