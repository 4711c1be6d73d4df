/*
 * Rewrites linked variable references through a replacement map: each reference follows the chain
 * of mappings to its end and is replaced by a new reference to that final variable.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;
import ast.variable.VariableRefUnlinked;

import java.util.Map;

class ExprLiveRangeShortener extends AstExpressionTraverser<Map<Variable,Variable>> {
	@Override
	protected Expression visitVariableRefLinked(VariableRefLinked obj, Map<Variable, Variable> param) {
		Variable variable = obj.getReference();
		// The map must not contain a cycle, or this loop never ends. For example, with a→b and
		// b→c, a reference to a becomes a reference to c.
		while (param.containsKey(variable)) {
			variable = param.get(variable);
		}
		return new VariableRefLinked(variable);
	}

	@Override
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked obj, Map<Variable, Variable> param) {
		throw new RuntimeException("Not yet implemented");
	}
}
