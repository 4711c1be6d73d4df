/*
 * Abstract AST expression for a reference identified by a name.
 */
package ast.variable;

import ast.expression.Expression;

public abstract class VariableRef extends Expression {
	public abstract String getName();
}
