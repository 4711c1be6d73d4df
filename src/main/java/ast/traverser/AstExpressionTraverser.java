/*
 * Walks an expression tree depth-first and rebuilds it in place. Each visit method visits the
 * node's children, stores what each child visit returned back into the parent through its setter,
 * and returns the node that should replace the visited one. The generic parameter is passed
 * unchanged to every call, so subclasses can use it as an accumulator or as context. Subclasses
 * override single visitX hooks to replace or inspect one kind of node. The leaf hooks and the
 * Variable hook return their argument, so this class on its own leaves the tree as it was.
 */
package ast.traverser;

import ast.expression.ArithmeticExpr;
import ast.expression.BooleanConstant;
import ast.expression.CallExpr;
import ast.expression.CompareExpr;
import ast.expression.Expression;
import ast.expression.FunctionRef;
import ast.expression.FunctionRefLinked;
import ast.expression.FunctionRefUnlinked;
import ast.expression.IfExpr;
import ast.expression.IntConstant;
import ast.expression.NullConstExpr;
import ast.expression.NullExpr;
import ast.expression.StringConstant;
import ast.expression.UnaryExpression;
import ast.expression.VariablePtrDeref;
import ast.expression.VariablePtrOf;
import ast.variable.ArrayAccess;
import ast.variable.Variable;
import ast.variable.VariableRef;
import ast.variable.VariableRefLinked;
import ast.variable.VariableRefUnlinked;

import java.util.List;

public class AstExpressionTraverser<P> {
	public AstExpressionTraverser() {
	}

	/**
	 * Dispatches on the runtime class of a function reference; any other subclass raises
	 * RuntimeException, so a new reference kind needs a branch here.
	 */
	@SuppressWarnings("static-method")
	protected FunctionRef visit(FunctionRef ref, P param) {
		if (ref instanceof FunctionRefLinked) {
			return this.visitFunctionRefLinked((FunctionRefLinked) ref, param);
		} else if (ref instanceof FunctionRefUnlinked) {
			return this.visitFunctionRefUnlinked((FunctionRefUnlinked) ref, param);
		} else {
			throw new RuntimeException("Unhandled class: " + ref.getClass());
		}
	}

	protected FunctionRef visitFunctionRefUnlinked(FunctionRefUnlinked e, P param) {
		return e;
	}

	protected FunctionRef visitFunctionRefLinked(FunctionRefLinked e, P param) {
		return e;
	}

	/**
	 * No method in this class calls this hook; statement traversers forward variable declarations
	 * to it, and collectors and linkers override it.
	 */
	public Variable visit(Variable variable, P param) {
		return variable;
	}

	/**
	 * Branches are tried with instanceof in a fixed order, so a class that extends a listed class
	 * goes to the first matching branch. An unlisted class raises RuntimeException, and a null obj
	 * fails with NullPointerException when the message calls getClass.
	 */
	@SuppressWarnings("static-method")
	public Expression visit(Expression obj, P param) {
		if (obj instanceof CompareExpr) {
			return this.visitCompareExpr((CompareExpr) obj, param);
		} else if (obj instanceof ArithmeticExpr) {
			return this.visitArithmeticExpr((ArithmeticExpr) obj, param);
		} else if (obj instanceof IfExpr) {
			return this.visitIfExpr((IfExpr) obj, param);
		} else if (obj instanceof VariableRefUnlinked) {
			return this.visitVariableRefUnlinked((VariableRefUnlinked) obj, param);
		} else if (obj instanceof VariableRefLinked) {
			return this.visitVariableRefLinked((VariableRefLinked) obj, param);
		} else if (obj instanceof IntConstant) {
			return this.visitConstant((IntConstant) obj, param);
		} else if (obj instanceof StringConstant) {
			return this.visitStringConstant((StringConstant) obj, param);
		} else if (obj instanceof BooleanConstant) {
			return this.visitBooleanConstant((BooleanConstant) obj, param);
		} else if (obj instanceof UnaryExpression) {
			return this.visitUnaryExpression((UnaryExpression) obj, param);
		} else if (obj instanceof CallExpr) {
			return this.visitCallExpr((CallExpr) obj, param);
		} else if (obj instanceof VariablePtrDeref) {
			return this.visitVariablePtrDeref((VariablePtrDeref) obj, param);
		} else if (obj instanceof VariablePtrOf) {
			return this.visitVariablePtrOf((VariablePtrOf) obj, param);
		} else if (obj instanceof ArrayAccess) {
			return this.visitArrayAccess((ArrayAccess) obj, param);
		} else if (obj instanceof NullConstExpr) {
			return this.visitNullConstExpr((NullConstExpr) obj, param);
		} else if (obj instanceof NullExpr) {
			return this.visitNullExpr((NullExpr) obj, param);
		} else {
			throw new RuntimeException("Unhandled class: " + obj.getClass());
		}
	}

	@SuppressWarnings("unused")
	protected Expression visitNullExpr(NullExpr obj, P param) {
		return obj;
	}

	@SuppressWarnings("unused")
	protected Expression visitNullConstExpr(NullConstExpr obj, P param) {
		return obj;
	}

	/**
	 * The visited base is cast back to VariableRef, so an override that replaces a base must
	 * return a VariableRef or a ClassCastException follows.
	 */
	protected Expression visitArrayAccess(ArrayAccess obj, P param) {
		obj.setBase((VariableRef) this.visit(obj.getBase(), param));
		obj.setIndex(this.visit(obj.getIndex(), param));
		return obj;
	}

	protected Expression visitVariablePtrOf(VariablePtrOf obj, P param) {
		// Likewise, the pointed-to variable must still be an ArrayAccess after its visit.
		obj.setVar((ArrayAccess) this.visit(obj.getVar(), param));
		return obj;
	}

	protected Expression visitVariablePtrDeref(VariablePtrDeref obj, P param) {
		obj.setExpr(this.visit(obj.getExpr(), param));
		return obj;
	}

	protected Expression visitCallExpr(CallExpr obj, P param) {
		obj.setFunction(this.visit(obj.getFunction(), param));
		// The argument list goes through the list overload, which replaces its elements in place,
		// so no setter is needed here.
		this.visit(obj.getParam(), param);
		return obj;
	}

	protected Expression visitUnaryExpression(UnaryExpression obj, P param) {
		obj.setExpr(this.visit(obj.getExpr(), param));
		return obj;
	}

	@SuppressWarnings("unused")
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked obj, P param) {
		return obj;
	}

	@SuppressWarnings("unused")
	protected Expression visitVariableRefLinked(VariableRefLinked obj, P param) {
		return obj;
	}

	@SuppressWarnings("unused")
	protected Expression visitBooleanConstant(BooleanConstant obj, P param) {
		return obj;
	}

	@SuppressWarnings("unused")
	protected Expression visitConstant(IntConstant obj, P param) {
		return obj;
	}

	@SuppressWarnings("unused")
	protected Expression visitStringConstant(StringConstant obj, P param) {
		return obj;
	}

	protected Expression visitIfExpr(IfExpr obj, P param) {
		// The condition is visited before both branches, and the left branch before the right, so
		// subclasses that accumulate into the parameter see them in that order.
		obj.setCondition(this.visit(obj.getCondition(), param));
		obj.setLeft(this.visit(obj.getLeft(), param));
		obj.setRight(this.visit(obj.getRight(), param));
		return obj;
	}

	protected Expression visitArithmeticExpr(ArithmeticExpr obj, P param) {
		obj.setLeft(this.visit(obj.getLeft(), param));
		obj.setRight(this.visit(obj.getRight(), param));
		return obj;
	}

	protected Expression visitCompareExpr(CompareExpr obj, P param) {
		obj.setLeft(this.visit(obj.getLeft(), param));
		obj.setRight(this.visit(obj.getRight(), param));
		return obj;
	}

	/**
	 * Replaces each element in place, by index, with its visit result, so the list must support
	 * set; an empty list is left alone. This method is final, but each element still goes through
	 * the overridable single-expression visit.
	 */
	public final void visit(List<Expression> list, P param) {
		for (int i = 0; i < list.size(); i++) {
			Expression e = list.get(i);
			e = this.visit(e, param);
			list.set(i, e);
		}
	}
}
