package ast.expression;

import ast.Ast;

/**
 * Common class of all expressions.
 *
 */
public abstract class Expression implements Ast {
}
