/*
 * Infers types for expression nodes by pushing an expected type down the tree and recording
 * narrowed results in a shared map from node to Type. Each visit receives the context's
 * expectation as param, visits children with a derived expectation, then reads their recorded
 * types back to set its own. setType only narrows and counts each change, so repeated passes over
 * a tree can keep refining types until the count stops growing.
 */
package knowledge;

import ast.Ast;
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
import ast.expression.StringConstant;
import ast.expression.UnaryExpression;
import ast.expression.VariablePtrDeref;
import ast.expression.VariablePtrOf;
import ast.traverser.AstExpressionTraverser;
import ast.type.Type;
import ast.variable.ArrayAccess;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;
import ast.variable.VariableRefUnlinked;

import java.util.Collection;
import java.util.Map;

class ExpressionTypeFinder extends AstExpressionTraverser<Type> {

	/**
	 * Counts insertions and narrowings made by setType; it is never reset here.
	 */
	private int change = 0;
	private Map<Ast, Type> type;

	public ExpressionTypeFinder(Map<Ast, Type> type) {
		this.type = type;
	}

	public int getChanges() {
		return change;
	}

	/**
	 * Returns the type that ends up recorded, so calls can be chained. A missing entry is filled;
	 * an identical one (enum constants, compared by ==) is kept; a wider old entry is replaced by
	 * the narrower new one. Otherwise the old entry, expected to be the narrower, is kept and
	 * returned.
	 */
	public Type setType(Ast ast, Type type) {
		assert (type != null);
		Type old = this.type.get(ast);
		if (old == null) {
			this.type.put(ast, type);
			change++;
			return type;
		} else if (old == type) {
			return old;
		} else if (old.isSupertypeOf(type)) {
			this.type.put(ast, type);
			change++;
			return type;
		} else {
			assert (type.isSupertypeOf(old));
			return old;
		}
	}

	public Type getNarrowType(Collection<? extends Ast> list) {
		// Folds Type.getNarrowType over the recorded types, starting from Generic, so an empty
		// list yields Generic.
		Type type = Type.Generic;
		for (Ast ast : list) {
			type = Type.getNarrowType(getType(ast), type);
		}
		return type;
	}

	public Type getType(Ast e) {
		// Reading also registers an unseen node as Generic; that insertion is not counted as a
		// change.
		if (!type.containsKey(e))
			type.put(e, Type.Generic);
		return type.get(e);
	}

	@Override
	protected Expression visitNullConstExpr(NullConstExpr ast, Type param) {
		assert(param==Type.Pointer);
		setType(ast, Type.Pointer);
		return ast;
	}

	@Override
	protected FunctionRef visit(FunctionRef ast, Type param) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected FunctionRef visitFunctionRefUnlinked(FunctionRefUnlinked ast,
			Type param) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected FunctionRef visitFunctionRefLinked(FunctionRefLinked ast,
			Type param) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Variable visit(Variable ast, Type param) {
		// A variable takes whatever the context expects, and setType reconciles this with any
		// earlier record.
		setType(ast, param);
		return ast;
	}

	@Override
	protected Expression visitArrayAccess(ArrayAccess ast, Type param) {
		// The index is always expected to be Integer, while the element takes the expected type.
		visit(ast.getIndex(), Type.Integer);
		setType(ast, param);
		return ast;
	}

	@Override
	protected Expression visitVariablePtrOf(VariablePtrOf ast, Type param) {
		assert(param.isSupertypeOf(Type.Pointer));
		// Taking an address gives Pointer; the variable itself is only constrained to Generic.
		setType(ast, Type.Pointer);
		visit(ast.getVar(), Type.Generic);
		return ast;
	}

	@Override
	protected Expression visitVariablePtrDeref(VariablePtrDeref ast,
			Type param) {
		// The dereferenced expression must be a Pointer, and the result takes the context's type.
		visit(ast.getExpr(),Type.Pointer);
		setType(ast, param);
		return ast;
	}

	@Override
	protected Expression visitCallExpr(CallExpr ast, Type param) {
		// Only calls already linked to a function are typed; other calls are returned without
		// visiting their arguments.
		if (!(ast.getFunction() instanceof FunctionRefLinked))
			return ast;
		FunctionRefLinked fun = (FunctionRefLinked) ast.getFunction();
		assert(ast.getParam().size() == fun.getFunc().getParam().size());
		// Each argument's expectation is the narrowest of its recorded type, the formal
		// parameter's recorded type and the parameter's declared type. After the visit, the
		// argument's type is written back onto the formal parameter, so the shared map carries
		// this information between call sites.
		for (int i = 0; i < ast.getParam().size(); i++){
			Type type = getType(ast.getParam().get(i));
			type = Type.getNarrowType(type,getType(fun.getFunc().getParam().get(i)));
			type = Type.getNarrowType(type,fun.getFunc().getParam().get(i).getType());
			
			visit(ast.getParam().get(i), type);
			setType(fun.getFunc().getParam().get(i), getType(ast.getParam().get(i)));
		}
		// The result combines the call's own record, the declared return type, the context's
		// expectation and the function's recorded type. It is stored on both the call and the
		// function.
		Type type = getType(ast);
		type = Type.getNarrowType(type,fun.getFunc().getReturnType());
		type = Type.getNarrowType(type, param);
		type = Type.getNarrowType(type, getType(fun.getFunc()));
		setType(ast, type);
		setType(fun.getFunc(), type);
		return ast;
	}

	@Override
	protected Expression visitUnaryExpression(UnaryExpression ast, Type param) {
		switch (ast.getOp()){
		case Neg:{
			// Negation stays numeric: the expectation is narrowed to Number and to any earlier
			// result, and the operand gets that same expectation.
			Type type = param;
			type = Type.getNarrowType(type,Type.Number);
			type = Type.getNarrowType(type,getType(ast));
			setType(ast, type);
			visit(ast.getExpr(),type);
			return ast;		
		}
		case Not:{
			setType(ast, Type.Boolean);
			visit(ast.getExpr(),Type.Boolean);
			return ast;		
		}
		}
		// Reached for any operator other than Neg and Not.
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked ast,
			Type param) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected Expression visitVariableRefLinked(VariableRefLinked ast,
			Type param) {
		// registers both with the generic type if still unknown
		Type.getNarrowType(Type.getNarrowType(getType(ast), getType(ast.getReference())), param);
		// The declaration takes the expected type first; whatever setType leaves on it is then
		// recorded on this use, so uses share their declaration's type.
		setType(ast, setType(ast.getReference(), param));
		setType(ast.getReference(), setType(ast.getReference(), param));
		return ast;
	}

	@Override
	protected Expression visitBooleanConstant(BooleanConstant ast, Type param) {
		assert(param.isSupertypeOf(Type.Boolean));
		setType(ast, Type.Boolean);
		return ast;
	}

	@Override
	protected Expression visitConstant(IntConstant ast, Type param) {
		// Under a loose expectation a non-negative literal stays Number, and under Pointer it may
		// act as a pointer. A negative one such as -1 is fixed as Integer. Any other expectation,
		// e.g. Boolean, throws.
		switch (param) {
		case Generic:
		case Scalar:
		case Number:
			if (ast.getValue() < 0)
				setType(ast, Type.Integer);
			else
				setType(ast, Type.Number);
			break;
		case Integer:
			setType(ast, Type.Integer);
			break;
		case Pointer:
			if (ast.getValue() < 0)
				setType(ast, Type.Integer);
			else
				setType(ast, Type.Pointer);
			break;
		default:
			throw new RuntimeException("Unhandled case: " + param);
		}
		return ast;
	}

	@Override
	protected Expression visitStringConstant(StringConstant ast, Type param) {
		setType(ast, Type.String);
		return ast;
	}

	@Override
	protected Expression visitIfExpr(IfExpr ast, Type param) {
		// The condition must be Boolean. Both branches get the expectation narrowed by their
		// earlier types and by Number, and the result is their common type.
		visit(ast.getCondition(), Type.Boolean);
		Type type = param;
		type = Type.getNarrowType(type, Type.getNarrowType(getType(ast.getLeft()), getType(ast.getRight())));
		type = Type.getNarrowType(Type.Number, type);
		visit(ast.getLeft(), type);
		visit(ast.getRight(), type);
		type = Type.getCommonType(getType(ast.getLeft()), getType(ast.getRight()));
		assert(param.isSupertypeOf(type));
		setType(ast, type);
		return ast;
	}

	@Override
	protected Expression visitCompareExpr(CompareExpr ast, Type param) {
		assert(param.isSupertypeOf(Type.Boolean));
		// TODO Check if left, right and compare op are compatible
		Type type;
		// Equality compares operands at their jointly narrowed type, while ordering comparisons
		// narrow further to Number.
		switch(ast.getOp()){
		case EQUAL:
		case NOT_EQUAL:
			type = Type.getNarrowType(getType(ast.getLeft()), getType(ast.getRight()));
			break;
		case GREATER:
		case GREATER_EQUAL:
		case LOWER:
		case LOWER_EQUAL:
			type = Type.getNarrowType(getType(ast.getLeft()), getType(ast.getRight()));
			type = Type.getNarrowType(type, Type.Number);
			break;
		default:
			throw new RuntimeException("Unhandled compare op: "+ast.getOp());
		}
		// Passes the operand type, not the Boolean expectation, to the inherited traversal; the
		// node itself is always Boolean.
		super.visitCompareExpr(ast, type);
		setType(ast, Type.Boolean);
		return ast;
	}

	@Override
	protected Expression visitArithmeticExpr(ArithmeticExpr ast, Type param) {
		// Starts from the operands' common recorded type. Add replaces it with its own
		// expectation, while the bitwise cases, Div, shifts and Mul fold it into theirs.
		Type type = Type.getCommonType(getType(ast.getLeft()), getType(ast.getRight()));
		switch (ast.getOp()) {
		case Add:
			// Under a Pointer expectation the operands are visited as plain Number, since only one
			// side may end up a Pointer.
			if (param == Type.Pointer) {
				type = Type.Number;
			} else {
				type = Type.getNarrowType(Type.Number, param);
			}
			visit(ast.getLeft(), type);
			visit(ast.getRight(), type);
			Type left = getType(ast.getLeft());
			Type right = getType(ast.getRight());
			type = Type.getCommonType(left, right);
			assert (Type.Number.isSupertypeOf(type));
			// A Number result means the operands' kinds differ or are still open, so the branches
			// below decide which side is the pointer.
			if (type == Type.Number) {
				// Example: i + p, expected Pointer, with i already Integer, makes p a Pointer and
				// the sum a Pointer. If neither side is known yet, an integer literal side is
				// taken as the Integer offset.
				if (param == Type.Pointer) {
					if (left == Type.Integer) {
						setType(ast.getRight(), Type.Pointer);
						type = Type.Pointer;
						right = Type.Pointer;
					}else if (right == Type.Integer) {
						setType(ast.getLeft(), Type.Pointer);
						type = Type.Pointer;
						left = Type.Pointer;
					}else if (left == Type.Pointer) {
						setType(ast.getRight(), Type.Integer);
						type = Type.Pointer;
						right = Type.Integer;
					} else if (right == Type.Pointer) {
						setType(ast.getLeft(), Type.Integer);
						type = Type.Pointer;
						left = Type.Integer;
					} else if (ast.getLeft() instanceof IntConstant) {
						type = Type.Pointer;
						left = Type.Integer;
					} else if (ast.getRight() instanceof IntConstant) {
						type = Type.Pointer;
						right = Type.Integer;
					} else {
						throw new RuntimeException("Unhandled case");
					}
					setType(ast.getLeft(), left);
					setType(ast.getRight(), right);
				} else if (Type.Number == left && Type.Number == right) {
					type = Type.Number;
				} else if (Type.Pointer == left || Type.Pointer == right) {
					type = Type.Pointer;
				} else if (Type.Integer == left || Type.Integer == right) {
					type = Type.Number;
				} else {
					throw new RuntimeException("Unhandled case");
				}
			}
			assert(param.isSupertypeOf(type));
			setType(ast, type);
			return ast;
		case And:
		case Or:
		case Xor:
			// Bitwise operands are kept within Scalar and the expectation; the result is the
			// operands' common type.
			type = Type.getNarrowType(param, Type.getNarrowType(Type.Scalar,
					type));
			visit(ast.getLeft(), type);
			visit(ast.getRight(), type);
			type = Type.getCommonType(getType(ast.getLeft()),
					getType(ast.getRight()));
			assert (param.isSupertypeOf(type));
			setType(ast, type);
			return ast;
		case Div:
		case ShiftLeft:
		case ShiftRight:
			// The left operand carries the result's kind, and the right (divisor or shift count)
			// must be Integer. A Number common type therefore resolves to the left operand's type.
			type = Type.getNarrowType(Type.Number, type);
			visit(ast.getLeft(), Type.getNarrowType(type, param));
			visit(ast.getRight(), Type.Integer);

			left = getType(ast.getLeft());
			right = getType(ast.getRight());
			type = Type.getCommonType(left, right);
			if(type == Type.Number){
				assert(Type.Integer == right);
				type = left;
			}
			assert (param.isSupertypeOf(type));
			setType(ast, type);
			return ast;
			
		case Mul:
			// Multiplication is typed as Integer throughout: both operands are visited with an
			// Integer expectation.
			type = Type.getNarrowType(Type.Integer, type);
			visit(ast.getLeft(), type);
			visit(ast.getRight(), type);
			type = Type.getCommonType(getType(ast.getLeft()),getType(ast.getRight()));
			assert (Type.Integer.isSupertypeOf(type));
			setType(ast, type);
			return ast;
		case Sub:
			type = Type.getNarrowType(Type.Number, type);
			type = Type.getNarrowType(Type.Number, param);
			visit(ast.getLeft(), type);
			visit(ast.getRight(), type);
			left = getType(ast.getLeft());
			right = getType(ast.getRight());
			type = Type.getCommonType(left, right);
			// Pointer minus Pointer gives Integer, and a mixed Number case that contains a Pointer
			// gives Pointer. Integer stays Integer, and any other common type throws.
			switch(type){
			case Integer:
				break;
			case Number:
				if(Type.Pointer == left || Type.Pointer == right) type = Type.Pointer;
				break;
			case Pointer:
				type = Type.Integer;
				break;
			default:
				throw new RuntimeException("Unhandled case: " + type);
			}
			assert(param.isSupertypeOf(type));
			setType(ast, type);
			return ast;
		default:
			// Operators not listed above throw.
			throw new RuntimeException("Not yet implemented: " + ast.getOp());
		}
	}

}
