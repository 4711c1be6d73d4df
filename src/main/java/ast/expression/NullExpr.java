package ast.expression;

/**
 * Represents an empty expression.
 *
 */
public class NullExpr extends Expression {


}
