/*
 * Records variable dependencies in a directed graph. Each visited declaration becomes a vertex,
 * and the variables read by an expression are gathered into the set parameter, so that a caller
 * can connect them to a target with addDependencies. Calls, pointer dereferences and address-of
 * expressions are not descended into. For a conditional expression only its two branches are read,
 * not its condition.
 */
package ast.traverser;

import ast.expression.ArithmeticExpr;
import ast.expression.CallExpr;
import ast.expression.CompareExpr;
import ast.expression.Expression;
import ast.expression.IfExpr;
import ast.expression.VariablePtrDeref;
import ast.expression.VariablePtrOf;
import ast.variable.ArrayAccess;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;

import graph.SimpleDirected;

import java.util.Set;

class ExprVarDependency extends AstExpressionTraverser<Set<Variable>> {

	private SimpleDirected<Variable> dependency = new SimpleDirected<>();

	@Override
	public Variable visit(Variable variable, Set<Variable> vislinks) {
		// Each declaration must be visited only once; the assertion catches a variable that is
		// declared twice.
		assert dependency.vertexSet().contains(variable) == false;
		dependency.addVertex(variable);
		return variable;
	}

	/**
	 * Adds one edge from obj to each variable in the set. For x = a + b with the set {a, b}, this
	 * adds the edges x→a and x→b.
	 */
	public void addDependencies(Variable obj, Set<Variable> param) {
		for (Variable v : param) {
			dependency.addEdge(obj, v);
		}
	}

	public final SimpleDirected<Variable> getDependency() {
		return dependency;
	}

	@Override
	public Expression visit(Expression obj, Set<Variable> vislinks) {
		// A null set means nothing should be collected, so the expression is not walked at all.
		if (vislinks != null) {
			super.visit(obj, vislinks);
		}
		return obj;
	}

	@Override
	protected Expression visitArrayAccess(ArrayAccess obj, Set<Variable> param) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected Expression visitVariablePtrOf(VariablePtrOf obj, Set<Variable> param) {
		return obj;
	}

	@Override
	protected Expression visitVariablePtrDeref(VariablePtrDeref obj, Set<Variable> param) {
		return obj;
	}

	@Override
	protected Expression visitCallExpr(CallExpr obj, Set<Variable> param) {
		return obj;
	}

	@Override
	protected Expression visitVariableRefLinked(VariableRefLinked obj, Set<Variable> param) {
		param.add(obj.getReference());
		return obj;
	}

	@Override
	protected Expression visitIfExpr(IfExpr obj, Set<Variable> param) {
		this.visit(obj.getLeft(), param);
		this.visit(obj.getRight(), param);
		return obj;
	}

	@Override
	protected Expression visitArithmeticExpr(ArithmeticExpr obj, Set<Variable> param) {
		return super.visitArithmeticExpr(obj, param);
	}

	@Override
	protected Expression visitCompareExpr(CompareExpr obj, Set<Variable> param) {
		return super.visitCompareExpr(obj, param);
	}

}
