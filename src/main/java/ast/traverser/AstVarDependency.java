/*
 * Builds a directed variable dependency graph for one function: it runs a StmtVarDependency walk
 * over the function and returns the graph that the walk's expression traverser collected.
 */
package ast.traverser;

import ast.PrgFunc;
import ast.variable.Variable;

import graph.SimpleDirected;

import java.util.Set;

public class AstVarDependency extends AstTraverser<Set<Variable>> {
	public static SimpleDirected<Variable> process(PrgFunc func) {
		AstVarDependency traverser = new AstVarDependency();
		traverser.visit(func, null);
		return traverser.getStmt().getExpr().getDependency();
	}

	public AstVarDependency() {
		super(new StmtVarDependency());
	}

	@Override
	public StmtVarDependency getStmt() {
		return (StmtVarDependency) super.getStmt();
	}

}
