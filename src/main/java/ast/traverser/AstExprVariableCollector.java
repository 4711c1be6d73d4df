/*
 * Expression traverser that appends each visited variable declaration to the list parameter,
 * asserting that no variable is added twice.
 */
package ast.traverser;

import ast.variable.Variable;

import java.util.List;

class AstExprVariableCollector extends AstExpressionTraverser<List<Variable>> {
	@Override
	public Variable visit(Variable variable, List<Variable> vars) {
		assert vars.contains(variable) == false;
		vars.add(variable);
		return variable;
	}
}
