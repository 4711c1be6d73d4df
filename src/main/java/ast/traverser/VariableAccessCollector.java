/*
 * Fills three sets during traversal: names of unlinked references, Variable objects reached
 * through visit(Variable) as definitions, and variables targeted by linked references. The sets
 * accumulate across visits, and the getters return the live sets themselves.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;
import ast.variable.VariableRefUnlinked;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects all variable references in an expression.
 */
public class VariableAccessCollector extends AstExpressionTraverser<Void>{

	private Set<String> unlinked;
	private Set<Variable> defined;
	private Set<Variable> referenced;

	public VariableAccessCollector() {
		unlinked = new HashSet<String>();
		defined = new HashSet<>();
		referenced = new HashSet<>();
	}

	public Set<String> getUnlinked() {
		return unlinked;
	}

	public Set<Variable> getDefined() {
		return defined;
	}

	public final Set<Variable> getReferenced() {
		return referenced;
	}
	
	@Override
	public Variable visit(Variable variable, Void param) {
		// A variable reached this way counts as defined and is not traversed further.
		defined.add(variable);
		return variable;
	}
	
	@Override
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked unlinked, Void param) {
		this.unlinked.add(unlinked.getName());
		return unlinked;
	}
	
	@Override
	protected Expression visitVariableRefLinked(VariableRefLinked linked, Void param) {
		referenced.add(linked.getReference());
		return linked;
	}
	
}
