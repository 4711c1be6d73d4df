/*
 * Resolves variable references by name within a function. Each visited declaration is entered into
 * a table keyed by name, and each unlinked reference is replaced by a linked reference to the
 * declared variable of that name. Declarations must be visited before the references that use
 * them; duplicate and unknown names are checked only by assertions.
 */
package ast.traverser;

import ast.PrgFunc;
import ast.expression.Expression;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;
import ast.variable.VariableRefUnlinked;

import java.util.HashMap;
import java.util.Map;

class ExprVariableLinker extends AstExpressionTraverser<PrgFunc> {

	private Map<String, Variable> symTable;

	public ExprVariableLinker() {
		this.symTable = new HashMap<>();
	}

	@Override
	public Variable visit(Variable variable, PrgFunc obj) {
		assert this.symTable.containsKey(variable.getName()) == false;
		this.symTable.put(variable.getName(), variable);
		return variable;
	}

	@Override
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked obj, PrgFunc prg) {
		Variable v = this.symTable.get(obj.getName());
		assert (v != null);
		return new VariableRefLinked(v);
	}

	@Override
	protected Expression visitVariableRefLinked(VariableRefLinked obj, PrgFunc param) {
		assert (this.symTable.containsKey(obj.getName()));
		return obj;
	}

}
