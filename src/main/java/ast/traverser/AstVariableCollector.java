/*
 * Collects the variables declared in a tree into a new list, in visiting order; a function's
 * parameters come before its body declarations.
 */
package ast.traverser;

import ast.Ast;
import ast.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class AstVariableCollector extends AstTraverser<List<Variable>> {
	public static List<Variable> process(Ast tree) {
		List<Variable> variables = new ArrayList<>();
		AstVariableCollector collector = new AstVariableCollector();
		collector.visit(tree, variables);
		return variables;
	}

	public AstVariableCollector() {
		super(new AstStmtVariableCollector());
	}

}
