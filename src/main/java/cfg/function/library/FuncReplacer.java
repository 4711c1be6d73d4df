/*
 * Rewrites library calls in every program function, replacing each visited call with the
 * expression returned here. A malloc call becomes a call to the system pointer-creation function,
 * with its size argument divided by 4. A free call becomes the pointer-destroy call on a copy of
 * its argument. Any other library call is left unchanged after a message is printed.
 */
package cfg.function.library;

import cfg.Application;
import cfg.IntConstant;
import cfg.IrReplaceExprTraverser;
import cfg.IrType;
import cfg.expression.CallExprLinked;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.function.system.SystemFunctions;

import java.util.Collection;

import reduction.ExprCopy;

public class FuncReplacer extends IrReplaceExprTraverser<Void> {

	private PrgFunction currentFunc = null;
	
	public static void process(Application app){
		new FuncReplacer().visitCollection(app.getFunctions(), null);
	}
	
	@Override
	protected void visitPrgFunction(PrgFunction func, Void param) {
		// The asserts check that function visits never nest, so the field is null outside a
		// function body.
		assert(currentFunc == null);
		currentFunc = func;
		super.visitPrgFunction(func, param);
		assert(currentFunc == func);
		currentFunc = null;
	}
	
	@Override
	protected Expression visitCallExprLinked(CallExprLinked expr,
			Void param) {
		if (expr.getFunc().getIrType() != IrType.FuncLibrary) {
			return expr;
		}
		LibFunction f = (LibFunction) expr.getFunc();
		if ("malloc".equals(f.getName())) {
			CallExprLinked call = new CallExprLinked(SystemFunctions.ptrNew);
			Expression allocSize = expr.getParam().get(0);
			// For example, malloc(40) becomes a ptrNew call with the integer expression 40 / 4,
			// that is 10.
			call.getParam().add(new IntegerExpr(allocSize, new IntConstant(4), IntegerOp.Div));
			return call;
		} else if ("free".equals(f.getName())) {
			CallExprLinked call = new CallExprLinked(SystemFunctions.ptrDestroy);
			call.getParam().add(ExprCopy.copy(expr.getParam().get(0)));
			return call;
		} else {
			// Unknown library calls are only reported, and the original call stays in the tree.
			System.out.println("Unknown library function: " + f.getName());
			return expr;
		}
	}

}
