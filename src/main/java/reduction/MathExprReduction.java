/*
 * Simplifies expressions in every statement of the given functions. A dereference of an address-of
 * is collapsed to its operand, in sources and in assignment destinations alike. An integer
 * operation with exactly one constant operand is reduced when that constant makes the result
 * trivial. Children are reduced before their parent, so simplifications cascade upward.
 */
package reduction;

import cfg.Assignable;
import cfg.IntConstant;
import cfg.IrReplaceExprTraverser;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.function.PrgFunction;
import cfg.statement.AssignmentStmt;
import cfg.variable.VariablePtrDeref;
import cfg.variable.VariablePtrOf;

import java.util.Collection;

public class MathExprReduction extends IrReplaceExprTraverser<Void> {

	public static void reduceMath(Collection<PrgFunction> functions) {
		(new MathExprReduction()).visitCollection(functions, null);
	}

	@Override
	protected void visitAssignmentStmt(AssignmentStmt obj, Void arg) {
		// The source is reduced first, then pointer dereferences in the destination list are
		// reduced and replaced in place.
		super.visitAssignmentStmt(obj, arg);
		// reduce pointer dereferences in the destination as well
		for (int i = 0; i < obj.getDestination().size(); i++) {
			Assignable a = obj.getDestination().get(i);
			if (a instanceof VariablePtrDeref) {
				// A destination such as *(&(x)) is replaced in the list by x.
				a = (Assignable) visitVariablePtrDeref((VariablePtrDeref) a, arg);
				obj.getDestination().set(i, a);
			}
		}
	}
	
	@Override
	protected Expression visitVariablePtrDeref(VariablePtrDeref obj, Void arg) {
		// The inner expression is reduced first, so *(&(*(&(x)))) collapses to x in one pass.
		Expression expr = visitExpression(obj.getExpression(), arg);
		if (expr instanceof VariablePtrOf) {
			//replace *(&(x)) with x
			return ((VariablePtrOf) expr).getExpression(); 
		} else {
			// Otherwise the reduced inner expression is stored back and the same dereference node
			// is kept.
			obj.setExpression(expr);
			return obj;
		}
	}

	@Override
	protected Expression visitIntegerExpr(IntegerExpr obj, Void arg) {
		// Operands are reduced before the node itself, so (x * 0) + y first becomes 0 + y and then
		// y.
		IntegerExpr reobj = (IntegerExpr) super.visitIntegerExpr(obj, arg);

		// If exactly one operand is a constant, use it to try to reduce the
		// operation. Example: 0 * x is replaced with the constant 0.
		IntConstant leftConst = null;
		IntConstant rightConst = null;
		if (reobj.getLeft() instanceof IntConstant) {
			leftConst = (IntConstant) reobj.getLeft();
		}
		if (reobj.getRight() instanceof IntConstant) {
			rightConst = (IntConstant) reobj.getRight();
		}
		// When both operands are constants the node is left unchanged; no constant folding is done
		// here.
		if (leftConst != null && rightConst != null) {
			return reobj;
		} else if (leftConst == null && rightConst == null) {
			return reobj;
		} else {
			IntConstant constant;
			Expression optimized;
			// optimized is the non-constant operand, the one returned when the constant makes the
			// operation an identity.
			if (leftConst != null) {
				constant = leftConst;
				optimized = reobj.getRight();
			} else {
				constant = rightConst;
				optimized = reobj.getLeft();
			}
			// x * 0 = 0
			// x * 1 = x
			switch (reobj.getOp()) {
			case And:
				switch ((int) constant.getValue()) {
				case 0:
					return new IntConstant(0);
				default:
					return reobj;
				}
			case Add:
			case Xor:
				switch ((int) constant.getValue()) {
				case 0:
					return optimized;
				default:
					return reobj;
				}
			case Div:
				switch ((int) constant.getValue()) {
				case 1:
					// only x / 1 equals x, 1 / x does not
					if (rightConst != null) {
						return optimized;
					}
					return reobj;
				default:
					return reobj;
				}
			case Mul:
				switch ((int) constant.getValue()) {
				case 0:
					return new IntConstant(0);
				case 1:
					return optimized;
				default:
					return reobj;
				}
			// These operations are not reduced
			case Sub:
			case Or:
			case ShiftLeft:
			case ShiftArithmeticLeft:
			case ShiftArithmeticRight:
			case ShiftRight:
				return reobj;
			default:
				throw new RuntimeException("Unhandled integer expression: "
						+ reobj.getOp());
			}
		}
	}
	
}
