/*
 * Collects the statements that own the variables targeted by linked variable references in a
 * visited tree, resolving each owner through KnowOwner. The result set accumulates across every
 * visit made with the same instance.
 */
package knowledge;

import cfg.IrTraverser;
import cfg.expression.VariableRefLinked;
import cfg.statement.Statement;

import java.util.HashSet;
import java.util.Set;

class KnowLinksVisitor extends IrTraverser<Void, Void> {

	private Set<Statement> res = new HashSet<>();
	private KnowOwner owner;

	public KnowLinksVisitor(KnowOwner owner) {
		this.owner = owner;
	}

	public Set<Statement> getRes() {
		return res;
	}

	@Override
	protected Void visitVariableRefLinked(VariableRefLinked ref, Void param) {
		assert (ref.getReference() != null);
		// With assertions off, a null reference is skipped, and the traversal still continues into
		// the reference's children.
		if (ref.getReference() != null)
			res.add(owner.getVarOwner(ref.getReference()));
		return super.visitVariableRefLinked(ref, param);
	}

}
