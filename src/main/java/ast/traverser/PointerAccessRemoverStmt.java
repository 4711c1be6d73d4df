/*
 * Handles the statement level of pointer-access removal and delegates expressions and variables to
 * a PointerAccessRemoverExpr. A store through a dereferenced pointer becomes a ptrSetValue call
 * statement with pointer, displacement and value. Pointer arithmetic assigned to a Pointer-typed
 * variable becomes a ptrCopy call. All other assignments keep the inherited handling.
 */
package ast.traverser;

import ast.LibFuncs;
import ast.expression.ArithmeticExpr;
import ast.expression.CallExpr;
import ast.expression.Expression;
import ast.expression.FunctionRefLinked;
import ast.expression.VariablePtrDeref;
import ast.statement.AssignmentStmt;
import ast.statement.CallStmt;
import ast.statement.Statement;
import ast.type.Type;
import ast.variable.Variable;

import java.util.ArrayList;
import java.util.List;

import knowledge.KnowTypes;

class PointerAccessRemoverStmt extends AstStatementTraverser<KnowTypes>{
	
	private PointerAccessRemoverExpr exptrav;
	
	public PointerAccessRemoverStmt() {
		exptrav = new PointerAccessRemoverExpr();
	}
	
	@Override
	public Expression visit(Expression expression, KnowTypes param) {
		return exptrav.visit(expression, param);
	}
	@Override
	public Variable visit(Variable variable, KnowTypes param) {
		return exptrav.visit(variable, param);
	}
	
	@Override
	protected Statement visitAssignmentStmt(AssignmentStmt stmt, KnowTypes param) {
		if (stmt.getDestination() instanceof VariablePtrDeref){
			// The stored value is rewritten first, so any dereferences inside it are also turned
			// into calls before it becomes the third argument.
			Expression val = visit(stmt.getSource(), param);
			List<Expression> args = new ArrayList<>(2);
			PointerExprMatcher matcher = new PointerExprMatcher(((VariablePtrDeref)stmt.getDestination()).getExpr(), param);
			args.add(matcher.getPointer());
			args.add(matcher.getDisplacement());
			args.add(val);
			return new CallStmt(new CallExpr(new FunctionRefLinked(LibFuncs.ptrSetValue), args));
		}else{
			// The Pointer-typed destination check means only pointer arithmetic is rewritten. For
			// example, p = q + 8 becomes p = ptrCopy(q, 2), because the matcher divides the
			// constant 8 by 4. The arithmetic source is replaced whole, and its subexpressions are
			// not visited.
			if (stmt.getSource() instanceof ArithmeticExpr && param.getTypeOf(stmt.getDestination()) == Type.Pointer) {
				List<Expression> args = new ArrayList<>(2);
				PointerExprMatcher matcher = new PointerExprMatcher(stmt.getSource(), param);
				args.add(matcher.getPointer());
				args.add(matcher.getDisplacement());
				stmt.setSource(new CallExpr(new FunctionRefLinked(LibFuncs.ptrCopy), args));
				return stmt;
			}else{
				return super.visitAssignmentStmt(stmt, param);
			}
		}
	}
}
