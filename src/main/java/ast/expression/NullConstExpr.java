/*
 * Null constant expression, printed as nil.
 */
package ast.expression;

/**
 * Null constant.
 *
 */
public class NullConstExpr extends Expression {

    @Override
    public String toString() {
        return "nil";
    }

}
