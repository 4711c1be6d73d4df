/*
 * Adds to a shared, caller-owned set the base variable of each array access whose element cannot
 * be fixed statically.
 */
package knowledge;

import cfg.IntConstant;
import cfg.IrTraverser;
import cfg.variable.ArrayAccess;
import cfg.variable.Variable;
import cfg.variable.VariablePtrOf;

import java.util.HashSet;

class KnowDynamicArrayAccessVisitor extends IrTraverser<Void, Void> {

	private HashSet<Variable> dynamicAccess;

	public KnowDynamicArrayAccessVisitor(HashSet<Variable> dynamicAccess) {
		this.dynamicAccess = dynamicAccess;
	}

	@Override
	protected Void visitVariablePtrOf(VariablePtrOf ast, Void param) {
		// Address-of is expected only on array elements; the base is recorded and the traversal
		// does not descend further here.
		assert (ast.getExpression() instanceof ArrayAccess);
		ArrayAccess acc = (ArrayAccess) ast.getExpression();

		dynamicAccess.add(acc.getBase());

		return null;
	}

	@Override
	protected Void visitVariableArrayAccess(ArrayAccess ast, Void param) {
		// With a constant index the base is not recorded and the subtree is not visited. With a
		// dynamic index the children are traversed as well, so accesses nested inside the index
		// are found.
		if (!(ast.getIndex() instanceof IntConstant)) {
			dynamicAccess.add(ast.getBase());
			super.visitVariableArrayAccess(ast, param);
		}

		return null;
	}

}
