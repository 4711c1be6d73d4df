package ast.expression;

import ast.Ast;

/**
 * Common class of function references.
 *
 */
public abstract class FunctionRef implements Ast {
}
