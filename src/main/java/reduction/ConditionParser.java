package reduction;

import cfg.Condition;
import cfg.IntConstant;
import cfg.expression.BooleanExpr;
import cfg.expression.CompareExpr;
import cfg.expression.CompareOp;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.expression.VariableRefLinked;
import cfg.statement.AssignmentStmt;
import cfg.statement.Statement;
import cfg.variable.Variable;

/**
 * Resolves a branch condition to a comparison expression.
 * 
 * Uses code located within referenced statements.
 * 
 */
public class ConditionParser {

	/**
	 * Find corresponding expression for a given condition within the
	 * referenced statement.
	 * 
	 * @param cond
	 *            condition from branch statement
	 * @param ref
	 *            statement holding information
	 * @return expression to be used for jump / if statement condition
	 */
	public static BooleanExpr findExpression(Condition cond, Statement ref) {
		BooleanExpr ret = null;

		// Dispatches on the opcode of the statement that set the flags; each handler assumes that
		// statement is an AssignmentStmt, and any other opcode throws.
		switch (ref.getOriginal().getOpcode()) {
		case TEST:
		case AND:
			// TEST and AND share handling because both set the flags from a bitwise AND of the
			// operands.
			ret = findExprTest(cond, (AssignmentStmt) ref);
			break;

		case CMP:
			ret = findExprCmp(cond, (AssignmentStmt) ref);
			break;

		case ADD:
		case DEC:
			// Only the zero flag is reconstructed for these, from the assigned result.
			ret = findExprDec(cond, (AssignmentStmt) ref);
			break;

		default:
			throw new RuntimeException("Not yet handled opcode: "
					+ ref.getOriginal().getOpcode());
		}

		return ret;
	}

	/**
	 * Generate expression for decrement/add statements.
	 * 
	 * @param cond
	 * @param cur
	 * @return composed expression 
	 */
	private static BooleanExpr findExprDec(Condition cond, AssignmentStmt cur) {
		// the zero flag is set if the result was zero
		Variable dest = (Variable) cur.getDestination().iterator().next();
		// Compares the result, not the operands; only the first destination is used.
		VariableRefLinked ref = new VariableRefLinked(dest);

		switch (cond) {
		case EqualZero:
			return new CompareExpr(ref, new IntConstant(0L), CompareOp.EQUAL);
		case NotEqualNotZero:
			return new CompareExpr(ref, new IntConstant(0L), CompareOp.NOT_EQUAL);
		default:
			throw new RuntimeException("Not yet handled opcode: " + cond);
		}
	}

	/**
	 * Generate expression for cmp statements.
	 * 
	 * @param cond
	 *            triggering condition to be reconstructed
	 * @param cur
	 *            referenced statement, holds the statement that sets the
	 *            conditional
	 * @return expression
	 */
	private static BooleanExpr findExprCmp(Condition cond, AssignmentStmt cur) {
		// the condition compares the left operand of the cmp with the right one

		IntegerExpr expr = (IntegerExpr) cur.getSource();

		// CMP sets the flags from left minus right, so each condition becomes a comparison of left
		// with right. Signed and unsigned conditions map to the same operator, e.g. LessThan and
		// Below both give LOWER.
		switch (cond) {
		case EqualZero:
			// Operands are copied so the new expression shares no nodes with the CMP statement.
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.EQUAL);
		case NotEqualNotZero:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.NOT_EQUAL);
		case LessThan:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.LOWER);
		case GreaterThan:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.GREATER);
		case LessThanOrEqual:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.LOWER_EQUAL);
		case GreaterThanOrEqual:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.GREATER_EQUAL);
		case Above:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.GREATER);
		case AboveOrEqual:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.GREATER_EQUAL);
		case BelowOrEqual:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.LOWER_EQUAL);
		case Below:
			return new CompareExpr(ExprCopy.copy(expr.getLeft()), ExprCopy.copy(expr.getRight()), CompareOp.LOWER);
			
		default:
			throw new RuntimeException("Not yet handled opcode: " + cond);
		}
	}

	/**
	 * Generate expression for test statements.
	 * 
	 * @param cond
	 * @param cur
	 * @return composed expression
	 */
	private static BooleanExpr findExprTest(Condition cond, AssignmentStmt cur) {
		// test of a variable with itself:
		// arg_1 & arg_1 ===> NotEqual: arg_1 != 0
		// arg_1 & arg_1 ===> EqualZero: arg_1 == 0
		// arg_1 & arg_1 ===> LessThanOrEqual: arg_1 <= 0
		// arg_1 & arg_1 ===> GreaterThan: arg_1 > 0
		// arg_1 & arg_1 ===> Sign: arg_1 < 0
		// any other test only supports (not) equal zero

		IntegerExpr expr = (IntegerExpr) cur.getSource();

		Expression left = expr.getLeft();
		Expression right = expr.getRight();

		// Same referenced Variable object on both sides, as in test eax, eax; then x & x equals x.
		if (right instanceof VariableRefLinked
				&& left instanceof VariableRefLinked
				&& ((VariableRefLinked) left).getReference() == ((VariableRefLinked) right)
						.getReference()) {
			Variable dest = ((VariableRefLinked) left).getReference();
			VariableRefLinked ref = new VariableRefLinked(dest);

			switch (cond) {
			case Sign:
				// The sign flag of x & x is the sign bit of x, i.e. x < 0.
				return new CompareExpr(ref, new IntConstant(0L), CompareOp.LOWER);

			case EqualZero:
				return new CompareExpr(ref, new IntConstant(0L), CompareOp.EQUAL);

			case NotEqualNotZero:
				return new CompareExpr(ref, new IntConstant(0L), CompareOp.NOT_EQUAL);

			case LessThanOrEqual:
				// TEST clears the overflow flag, so this reduces to zero or sign set, i.e. x <= 0.
				return new CompareExpr(ref, new IntConstant(0L), CompareOp.LOWER_EQUAL);

			case GreaterThan:
				return new CompareExpr(ref, new IntConstant(0L), CompareOp.GREATER);

			default:
				throw new RuntimeException("Not yet handled opcode: " + cond);
			}
		} else {
			switch (cond) {
			case EqualZero:
				// Otherwise only the zero flag is usable: e.g. x & 4 becomes (x & 4) == 0.
				return new CompareExpr(ExprCopy.copy(expr), new IntConstant(0L), CompareOp.EQUAL);
			case NotEqualNotZero:
				return new CompareExpr(ExprCopy.copy(expr), new IntConstant(0L), CompareOp.NOT_EQUAL);
			default:
				throw new RuntimeException("Not yet handled opcode: " + cond);
			}
		}
	}

}
