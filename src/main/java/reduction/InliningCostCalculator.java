/*
 * Computes an integer cost for an expression tree. The cost is used to decide whether inlining a
 * definition into several uses repeats work. Arithmetic, comparison and conditional nodes add one
 * each, a linked call adds ten plus its parameters, and reads of variables and constants add
 * nothing. Addressing nodes pass on the cost of their inner expression, and unlinked or killed
 * variables cannot be priced and raise an error.
 */
package reduction;

import cfg.BooleanConstant;
import cfg.IntConstant;
import cfg.IrElement;
import cfg.IrTraverser;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.expression.CompareExpr;
import cfg.expression.Expression;
import cfg.expression.IfExpr;
import cfg.expression.IntegerExpr;
import cfg.expression.UnaryExpression;
import cfg.expression.VariableKilled;
import cfg.expression.VariableRefLinked;
import cfg.expression.VariableRefUnlinked;
import cfg.variable.ArrayAccess;
import cfg.variable.GlobalVariable;
import cfg.variable.StackVariable;
import cfg.variable.VariablePtrDeref;
import cfg.variable.VariablePtrOf;

import java.util.Collection;

public class InliningCostCalculator extends IrTraverser<Integer, Void> {

	static final int FUCKING_EXPENSIV = Integer.MAX_VALUE;

	/**
	 * A call counts as ten arithmetic operations, so any source containing a call is never
	 * duplicated into several uses.
	 */
	static final int CALL_COST = 10;
	static final int MATHOP_COST = 1;

	public static int getCost(Expression source) {
		Integer i = (new InliningCostCalculator()).visit(source, null);
		assert (i != null);
		return i.intValue();
	}

	@Override
	protected Integer visitVariableRefUnlinked(VariableRefUnlinked obj,
			Void arg) {
		throw new RuntimeException("Can not calculate cost of unlinked variable:" + obj);
	}

	@Override
	protected Integer visitVariableKilled(VariableKilled obj, Void arg) {
		throw new RuntimeException("Can not calculate cost of killed variable:" + obj);
	}

	@Override
	protected Integer visitVariableRefLinked(VariableRefLinked obj, Void arg) {
		// Reading a variable or a constant repeats no computation, so it is free and such sources
		// may be inlined into any number of uses.
		return 0;
	}

	@Override
	protected Integer visitBooleanConstant(BooleanConstant obj, Void arg) {
		return 0;
	}

	@Override
	protected Integer visitConstant(IntConstant obj, Void arg) {
		return 0;
	}

	@Override
	protected Integer visitVariableArrayAccess(ArrayAccess obj, Void arg) {
		// Addressing itself is free; only the computation of the index or pointer expression
		// counts.
		return visit(obj.getIndex(), null);
	}

	@Override
	protected Integer visitVariablePtrDeref(VariablePtrDeref obj, Void arg) {
		return visit(obj.getExpression(), null);
	}

	@Override
	protected Integer visitVariablePtrOf(VariablePtrOf obj, Void arg) {
		return visit(obj.getExpression(), null);
	}

	@Override
	protected Integer visitStackVariable(StackVariable obj, Void arg) {
		return 0;
	}

	@Override
	protected Integer visitGlobalVariable(GlobalVariable obj, Void arg) {
		return 0;
	}

	@Override
	protected Integer visitIfExpr(IfExpr obj, Void arg) {
		// A conditional counts as one operation plus the cost of its condition and both branches.
		int cost = MATHOP_COST;
		cost += visit(obj.getCondition(), null);
		cost += visit(obj.getLeft(), null);
		cost += visit(obj.getRight(), null);
		return cost;
	}

	@Override
	protected Integer visitIntegerExpr(IntegerExpr obj, Void arg) {
		int cost = MATHOP_COST;
		cost += visit(obj.getLeft(), null);
		cost += visit(obj.getRight(), null);
		return cost;
	}

	@Override
	protected Integer visitCompareExpr(CompareExpr obj, Void arg) {
		int cost = MATHOP_COST;
		cost += visit(obj.getLeft(), null);
		cost += visit(obj.getRight(), null);
		return cost;
	}

	@Override
	protected Integer visitUnaryExpression(UnaryExpression obj, Void arg) {
		// The unary operator itself is free; only its operand counts.
		return visit(obj.getExpr(), null);
	}

	@Override
	protected Integer visitCallExprLinked(CallExprLinked obj, Void arg) {
		// Example: f(a + 1, b) costs 10 + (1 + 0 + 0) + 0 = 11.
		return CALL_COST + visit(obj.getParam(), null);
	}

	@Override
	protected Integer visitCallExprUnlinked(CallExprUnlinked obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected Integer visitCallExprPointer(CallExprPointer obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected Integer visitCollection(Collection<IrElement> obj, Void arg) {
		// An empty collection costs 0; otherwise the result is the sum of the element costs.
		int cost = 0;
		for (IrElement i : obj) {
			cost += visit(i, arg);
		}
		return cost;
	}
	
}
