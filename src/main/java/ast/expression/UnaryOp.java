package ast.expression;

/**
 * Unary operations.
 *
 */
public enum UnaryOp {

    /// Negate a boolean expression.
    Not,
    /// Invert sign of an integer expression.
    Neg;


    @Override
    public String toString() {
        // Returns the operator symbol; the default branch is reached only by constants added
        // later.
        switch (this) {
            case Not:
                return "!";
            case Neg:
                return "-";
            default:
                throw new RuntimeException("Not yet implemneted: " + this.ordinal());
        }
    }

}
