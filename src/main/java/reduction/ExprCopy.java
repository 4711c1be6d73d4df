/*
 * Makes a deep copy of an expression tree by visiting each node and building a new node of the
 * same kind with copied children. Leaf objects that a node only refers to, such as the called
 * function, the referenced variable and an array base, are passed to the new node as they are, not
 * copied. The helper visitList rebuilds call parameter lists.
 */
package reduction;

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
import cfg.function.Function;
import cfg.function.LibFunction;
import cfg.statement.JumpStmt;
import cfg.statement.PhiStmt;
import cfg.variable.ArrayAccess;
import cfg.variable.GlobalVariable;
import cfg.variable.StackVariable;
import cfg.variable.VariablePtrDeref;
import cfg.variable.VariablePtrOf;

import java.util.Collection;
import java.util.List;

public class ExprCopy extends IrTraverser<IrElement, Void> {

	/**
	 * Runs a fresh traverser over expr and casts the result back to Expression, so every node the
	 * visitors below rebuild is new in the copy.
	 */
	public static Expression copy(Expression expr) {
		return (Expression) (new ExprCopy()).visit(expr, null);
	}

	@Override
	protected IrElement visitFunction(Function obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitLibFunction(LibFunction obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitCallExprLinked(CallExprLinked obj, Void arg) {
		// The call keeps the same target function; only the parameter expressions are copied, in
		// their original order.
		CallExprLinked ret = new CallExprLinked(obj.getFunc());
		ret.setParam((List<Expression>) visitList(obj.getParam(), null));
		return ret;
	}

	@Override
	protected IrElement visitCallExprUnlinked(CallExprUnlinked obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitCallExprPointer(CallExprPointer obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitUnaryExpression(UnaryExpression obj, Void arg) {
		// The operand is copied recursively while the operator value is reused.
		return new UnaryExpression((Expression) visit(obj.getExpr(), null),
				obj.getOp());
	}

	@Override
	protected IrElement visitPhiStmt(PhiStmt obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitVariableRefUnlinked(VariableRefUnlinked obj,
			Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected VariableRefLinked visitVariableRefLinked(VariableRefLinked obj,
			Void arg) {
		// The new reference points at the same variable object, so the copy still reads the same
		// definition as the original.
		return new VariableRefLinked(obj.getReference());
	}

	@Override
	protected IrElement visitVariableKilled(VariableKilled obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitConstant(IntConstant obj, Void arg) {
		return new IntConstant(obj.getValue());
	}

	@Override
	protected IrElement visitVariablePtrOf(VariablePtrOf obj, Void arg) {
		return new VariablePtrOf((Expression) visit(obj.getExpression(), null));
	}

	@Override
	protected IrElement visitVariableArrayAccess(ArrayAccess obj, Void arg) {
		// The array base is shared while the index expression is copied, so later rewrites of the
		// copied index leave the original untouched.
		return new ArrayAccess(obj.getBase(), (Expression) visit(obj.getIndex(),null));
	}

	@Override
	protected IrElement visitVariablePtrDeref(VariablePtrDeref obj, Void arg) {
		return new VariablePtrDeref((Expression) visit(obj.getExpression(), null));
	}

	@Override
	protected IrElement visitStackVariable(StackVariable obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitGlobalVariable(GlobalVariable obj, Void arg) {
		// Both copies name the same memory cell because segment and address are carried over.
		return new GlobalVariable(obj.getSegment(), obj.getAddress());
	}

	@Override
	protected IrElement visitIfExpr(IfExpr obj, Void arg) {
		return new IfExpr((Expression) visit(obj.getCondition(), null),
				(Expression) visit(obj.getLeft(), null), (Expression) visit(
						obj.getRight(), null));
	}

	@Override
	protected IrElement visitIntegerExpr(IntegerExpr obj, Void arg) {
		// arg is null on every call made here, so passing it is the same as passing null.
		return new IntegerExpr((Expression) visit(obj.getLeft(), arg),
				(Expression) visit(obj.getRight(), arg), obj.getOp());
	}

	@Override
	protected IrElement visitCompareExpr(CompareExpr obj, Void arg) {
		return new CompareExpr((Expression) visit(obj.getLeft(), arg),
				(Expression) visit(obj.getRight(), arg), obj.getOp());
	}

	@Override
	protected IrElement visitJumpStmt(JumpStmt s, Void d) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected IrElement visitCollection(Collection<IrElement> obj, Void arg) {
		throw new RuntimeException("Not yet implemented");
	}

	private List<? extends IrElement> visitList(List<? extends IrElement> list,
			Object object) {
		try {
			// The result list is created by reflection from the input's runtime class, using its
			// no-argument constructor; an ArrayList parameter list, for example, is copied into a
			// new ArrayList.
			@SuppressWarnings("unchecked")
			List<IrElement> ret = (List<IrElement>) list.getClass()
					.newInstance();
			for (IrElement ir : list) {
				// Each element is copied recursively and appended, which keeps the parameter
				// order.
				ret.add(visit(ir, null));
			}
			return ret;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

}
