/*
 * Abstract base of every statement node, which makes each statement an Ast node.
 */
package ast.statement;

import ast.Ast;

public abstract class Statement implements Ast {
	public Statement() {
	}
}
