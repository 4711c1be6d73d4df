/*
 * Replaces integer constants that the type knowledge marks as pointers with a null constant. A
 * pointer constant other than 0 raises RuntimeException, and constants that are not pointers are
 * kept.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.expression.IntConstant;
import ast.expression.NullConstExpr;
import ast.type.Type;

import knowledge.KnowTypes;

class ExprPointerNullConstReplacer extends AstExpressionTraverser<Void> {
	KnowTypes	kt;

	public ExprPointerNullConstReplacer(KnowTypes kt) {
		this.kt = kt;
	}

	@Override
	protected Expression visitConstant(IntConstant obj, Void param) {
		if (this.kt.getTypeOf(obj) == Type.Pointer) {
			if (obj.getValue() == 0) {
				return new NullConstExpr();
			} else {
				throw new RuntimeException("Can not handle pointer constant different than 0 (is "+obj.getValue()+")");
			}
		} else {
			return obj;
		}
	}


}
