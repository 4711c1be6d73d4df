/*
 * Builds KnowReferencees' map from variables to referencing statements. Each SSA variable and
 * array met gets an entry with an empty set. Each linked variable reference adds its owning
 * statement, found through KnowOwner, to the set of the variable it targets.
 */
package knowledge;

import cfg.IrTraverser;
import cfg.expression.VariableRefLinked;
import cfg.statement.Statement;
import cfg.variable.Array;
import cfg.variable.SsaVariable;
import cfg.variable.Variable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class KnowReferenceesVisitor extends IrTraverser<Void, Void> {

	private Map<Variable, Set<Statement>> map;
	private KnowOwner owner;

	public KnowReferenceesVisitor(Map<Variable, Set<Statement>> map, KnowOwner owner) {
		this.owner = owner;
		this.map = map;
	}

	@Override
	protected Void visitSsaVariable(SsaVariable var, Void param) {
		addDef(var);
		return null;
	}

	@Override
	protected Void visitArray(Array arr, Void param) {
		addDef(arr);
		return null;
	}

	@Override
	protected Void visitStatement(Statement stmt, Void param) {
		assert (param == null);
		super.visitStatement(stmt, null);
		return null;
	}

	@Override
	protected Void visitVariableRefLinked(VariableRefLinked ref, Void param) {
		Variable var = ref.getReference();
		// The owner is the statement containing the reference expression; KnowOwner may rebuild
		// its own maps to answer.
		Statement owner = this.owner.getExprOwner(ref);

		// The entry is created here as well, so a reference met before its variable's definition
		// still has a set to add to.
		addDef(var);
		map.get(var).add(owner);

		return super.visitVariableRefLinked(ref, param);
	}

	/**
	 * An existing set is never replaced, so references gathered earlier are kept.
	 */
	private void addDef(Variable var) {
		if (!map.containsKey(var))
			map.put(var, new HashSet<Statement>());
	}

}
