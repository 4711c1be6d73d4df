/*
 * Simplifies expressions bottom-up. Arithmetic on two integer constants is folded, identities with
 * one constant operand are reduced, and a negated comparison becomes the inverse comparison.
 * Children are reduced before their parent is inspected, so folding cascades; e.g. (2 + 3) * x
 * becomes 5 * x.
 */
package ast.dataflow;

import ast.expression.ArithmeticExpr;
import ast.expression.CompareExpr;
import ast.expression.Expression;
import ast.expression.IntConstant;
import ast.expression.IntegerOp;
import ast.expression.UnaryExpression;
import ast.expression.UnaryOp;
import ast.traverser.AstExpressionTraverser;

class ExprReduction extends AstExpressionTraverser<Void> {

    /**
     * Computes the folded value with Java long arithmetic, so results wrap on overflow. The shift
     * count is cast to int, and a shift of a long uses only the low six bits of that count.
     */
    private static Expression evaluate(IntegerOp operation, IntConstant left, IntConstant right) {
        switch (operation) {
            case Add:
                return new IntConstant(left.getValue() + right.getValue());
            case Sub:
                return new IntConstant(left.getValue() - right.getValue());
            case Mul:
                return new IntConstant(left.getValue() * right.getValue());
            case Div:
                // This case is only reached with a nonzero divisor, because the caller does not
                // fold a constant division by zero.
                return new IntConstant(left.getValue() / right.getValue());

            case ShiftLeft:
                return new IntConstant(left.getValue() << (int) right.getValue());
            case ShiftRight:
                return new IntConstant(left.getValue() >> (int) right.getValue());
            case And:
                return new IntConstant(left.getValue() & right.getValue());

            case Or:
                return new IntConstant(left.getValue() | right.getValue());
            case Xor:
                return new IntConstant(left.getValue() ^ right.getValue());
            default:
                throw new RuntimeException("Unhandled operation: " + operation);
        }
    }

    @Override
    protected Expression visitArithmeticExpr(ArithmeticExpr expr, Void arg) {
        // The superclass visit reduces both operands first, and its result is cast back to
        // ArithmeticExpr.
        ArithmeticExpr node = (ArithmeticExpr) super.visitArithmeticExpr(expr, null);

        // check if left and right are integer constants that can be extracted
        IntConstant left = null;
        IntConstant right = null;
        if (node.getLeft() instanceof IntConstant) {
            left = (IntConstant) node.getLeft();
        }
        if (node.getRight() instanceof IntConstant) {
            right = (IntConstant) node.getRight();
        }

        // A division by the constant 0 is left to the program, as it would fail there.
        if (left != null && right != null && !(node.getOp() == IntegerOp.Div && right.getValue() == 0)) {
            // normalize integer operations with constant operands

            return evaluate(node.getOp(), left, right);
        }

        if (left == null && right == null) {
            // there is nothing we can do

            return node;
        }

        // integer expression where only one operand is a constant
        IntConstant constant;
        Expression remaining;
        // The constant side and the other operand are recorded; for division the side is checked
        // again below.
        if (left != null) {
            constant = left;
            remaining = node.getRight();
        } else {
            constant = right;
            remaining = node.getLeft();
        }

        // Only identities that hold for either operand order are applied to both sides: x + 0, 0 +
        // x, x ^ 0 and x * 1 reduce to x, and a zero factor or a zero And operand yields 0.
        switch (node.getOp()) {
            case ShiftLeft:
            case ShiftRight:
                return node;
            case Or:
                return node;

            case Add:
            case Xor:
                return constant.getValue() == 0 ? remaining : node;

            case Sub:
                return node;

            case Mul:
                if (constant.getValue() == 0) {
                    return new IntConstant(0L);
                }
                return constant.getValue() == 1 ? remaining : node;
            // For division only x / 1 reduces to x; a constant dividend, as in 1 / x, keeps the
            // node.
            case Div:
                if (left != null) {
                    // only a constant divisor of 1 can be dropped
                    return node;
                }
                return constant.getValue() == 1 ? remaining : node;
            case And:
                return constant.getValue() == 0 ? new IntConstant(0L) : node;

            default:
                throw new RuntimeException("Unhandled integer expression: " + node.getOp());
        }
    }

    @Override
    protected Expression visitUnaryExpression(UnaryExpression expr, Void arg) {
        // The operand is reduced first, so a comparison that results from that reduction is also
        // inverted.
        expr.setExpr(visit(expr.getExpr(), null));

        if (expr.getOp() == UnaryOp.Not && expr.getExpr() instanceof CompareExpr) {
            // replace negation of a comparison by the inverse comparison
            CompareExpr cexpr = (CompareExpr) expr.getExpr();
            // The comparison node is changed in place and returned instead of the Not node; e.g.
            // !(a < b) becomes the inverse comparison of a and b.
            cexpr.setOp(cexpr.getOp().getInverse());

            return cexpr;
        }

        return expr;
    }
}
