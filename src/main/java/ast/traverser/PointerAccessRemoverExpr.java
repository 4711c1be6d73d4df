/*
 * Rewrites pointer expressions into library calls. A dereference becomes a ptrGetValue call and an
 * address-of becomes a ptrCopy call. Each call takes the base pointer variable and an element
 * displacement computed by PointerExprMatcher, which uses the type knowledge to tell pointer
 * operands from integer ones.
 */
package ast.traverser;

import ast.LibFuncs;
import ast.expression.CallExpr;
import ast.expression.Expression;
import ast.expression.FunctionRefLinked;
import ast.expression.VariablePtrDeref;
import ast.expression.VariablePtrOf;

import java.util.ArrayList;
import java.util.List;

import knowledge.KnowTypes;

class PointerAccessRemoverExpr extends AstExpressionTraverser<KnowTypes>{
	
	@Override
	protected Expression visitVariablePtrDeref(VariablePtrDeref vpd, KnowTypes param) {
		List<Expression> args = new ArrayList<>(2);
		// Only the address inside the dereference is matched. The dereference node itself is
		// replaced by the call.
		PointerExprMatcher matcher = new PointerExprMatcher(vpd.getExpr(), param);
		args.add(matcher.getPointer());
		args.add(matcher.getDisplacement());
		return new CallExpr(new FunctionRefLinked(LibFuncs.ptrGetValue), args);
	}
	
	@Override
	protected Expression visitVariablePtrOf(VariablePtrOf vpo, KnowTypes param) {
		List<Expression> args = new ArrayList<>(2);
		// The whole address-of node goes to the matcher, whose array-access branch yields the
		// array base as pointer and the index as displacement.
		PointerExprMatcher matcher = new PointerExprMatcher(vpo, param);
		args.add(matcher.getPointer());
		args.add(matcher.getDisplacement());
		return new CallExpr(new FunctionRefLinked(LibFuncs.ptrCopy), args);
	}
	
}
