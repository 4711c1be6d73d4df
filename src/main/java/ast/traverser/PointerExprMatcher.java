/*
 * Splits a pointer-valued expression into a base pointer variable and a displacement counted in
 * 4-byte elements. These become the two arguments of pointer library calls. The constructor runs
 * parse once, and the getters then return the result. parse handles plain references, address-of
 * array accesses and arithmetic. parseArithmeticExpr calls back into parse for the pointer side
 * and then adds scaled index terms to the displacement. Unsupported shapes throw a
 * RuntimeException.
 */
package ast.traverser;

import ast.expression.ArithmeticExpr;
import ast.expression.Expression;
import ast.expression.IntConstant;
import ast.expression.IntegerOp;
import ast.expression.VariablePtrOf;
import ast.type.Type;
import ast.variable.ArrayAccess;
import ast.variable.Variable;
import ast.variable.VariableRef;

import knowledge.KnowTypes;

/**
 * Matches pointer access expressions:
 * Array + i * elementsize + displacement
 * or
 * Array + displacement.
 */
public class PointerExprMatcher {

	private KnowTypes types;
	private VariableRef pointer;
	private Expression displacement;

	public PointerExprMatcher(Expression rootExpr, KnowTypes types) {
		this.types = types;
		parse(rootExpr);
	}
	
	public Expression getDisplacement() {
		return displacement;
	}

	public VariableRef getPointer() {
		return pointer;
	}

	private void parse(Expression expr) {
		if (expr instanceof ArithmeticExpr) {
			parseArithmeticExpr((ArithmeticExpr)expr);
		} else if (expr instanceof VariableRef) {
			pointer = (VariableRef) expr;
			// A bare pointer variable addresses its first element, so the displacement is zero.
			assert types.getTypeOf(pointer) == Type.Pointer;
			displacement = new IntConstant(0);
		} else if (expr instanceof VariablePtrOf) {
			// For an address-of array access, the index is taken unchanged as the displacement
			// because it already counts elements.
			ArrayAccess var = ((VariablePtrOf) expr).getVar();
			if (var instanceof ArrayAccess){
				pointer = var.getBase();
				displacement = var.getIndex();
			}else{
				throw new RuntimeException("Unknown pointer of: " + var);
			}
		} else {
			throw new RuntimeException("Unknown pointer access: " + expr);
		}
	}

	private void parseArithmeticExpr(ArithmeticExpr expr) {
		// When both operands are arithmetic, the Mul side is the scaled index and the other side
		// is parsed first to set pointer and displacement. For example, (p + 8) + i * 4 yields
		// pointer p and displacement 2 + i.
		if (expr.getRight() instanceof ArithmeticExpr && expr.getLeft() instanceof ArithmeticExpr) {
			assert expr.getOp() == IntegerOp.Add;
			ArithmeticExpr right = (ArithmeticExpr) expr.getRight();
			ArithmeticExpr left = (ArithmeticExpr) expr.getLeft();
			Expression idx;
			if (right.getOp() == IntegerOp.Mul) {
				assert left.getOp() != IntegerOp.Mul;
				parse(left);
				idx = parseIndexVar(right);
			} else {
				assert left.getOp() == IntegerOp.Mul;
				parse(right);
				idx = parseIndexVar(left);
			}
			assert displacement != null;
			assert types != null;
			displacement = new ArithmeticExpr(displacement, idx, IntegerOp.Add);
		} else if (expr.getRight() instanceof ArithmeticExpr) {
			assert expr.getOp() == IntegerOp.Add;
			parse(expr.getLeft());
			Expression idx = parseIndexVar((ArithmeticExpr) expr.getRight());
			assert displacement != null;
			assert types != null;
			displacement = new ArithmeticExpr(displacement, idx, IntegerOp.Add);
		} else if (expr.getLeft() instanceof ArithmeticExpr) {
			assert expr.getOp() == IntegerOp.Add;
			parse(expr.getRight());
			Expression idx = parseIndexVar((ArithmeticExpr) expr.getLeft());
			assert displacement != null;
			assert types != null;
			displacement = new ArithmeticExpr(displacement, idx, IntegerOp.Add);
		} else if (expr.getLeft() instanceof VariableRef || expr.getRight() instanceof VariableRef) {
			assert expr.getOp() == IntegerOp.Add;
			if(expr.getLeft() instanceof IntConstant){
				pointer = (VariableRef) expr.getRight();
				displacement = expr.getLeft();
			} else if(expr.getRight() instanceof IntConstant){
				pointer = (VariableRef) expr.getLeft();
				displacement = expr.getRight();
			} else if(types.getTypeOf(expr.getLeft()) == Type.Pointer) {
				pointer = (VariableRef) expr.getLeft();
				displacement = expr.getRight();
			}else {
				pointer = (VariableRef) expr.getRight();
				displacement = expr.getLeft();
			}
			assert types.getTypeOf(pointer) == Type.Pointer;
			// Constant byte offsets are divided here, so p + 12 gives displacement 3. Any other
			// offset is wrapped in a division by 4 that is evaluated later.
			if (displacement instanceof IntConstant) {
				assert expr.getLeft() instanceof IntConstant || expr.getRight() instanceof IntConstant;
				long dis = ((IntConstant)displacement).getValue();
				assert dis % 4 == 0;
				displacement = new IntConstant(dis / 4);
			} else {
				displacement = new ArithmeticExpr(displacement, new IntConstant(4), IntegerOp.Div);
			}
		} else {
			throw new RuntimeException("Not yet implemented");
		}
	}

	private Expression parseIndexVar(ArithmeticExpr arithmeticExpr) {
		// A product whose right factor is the constant 4 yields its left factor, so i * 4 becomes
		// i. Any other product, such as 4 * i or i * 8, is kept whole and divided by 4.
		if (arithmeticExpr.getOp() == IntegerOp.Mul && arithmeticExpr.getRight() instanceof IntConstant && ((IntConstant)arithmeticExpr.getRight()).getValue() == 4){
			return arithmeticExpr.getLeft();
		}else{
			return new ArithmeticExpr(arithmeticExpr, new IntConstant(4), IntegerOp.Div);
		}
	}
	
}
