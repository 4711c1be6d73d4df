/*
 * Walks the IR by runtime type dispatch: visit sends any element through chains of instanceof
 * checks down to a method for its concrete class, and compound nodes call visit again on their
 * children. Starting from a program function, the walk reaches its arrays, then its graph's basic
 * blocks, then each block's statements, then the expressions inside them. Every default method
 * returns null and drops the results of its child visits, so a subclass overrides the methods it
 * cares about and gathers results through P or its own fields. A class that no dispatch chain
 * knows throws RuntimeException at the level where it fails to match.
 */
package cfg;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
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
import cfg.function.PrgFunction;
import cfg.function.SysFunction;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.NopStmt;
import cfg.statement.PhiStmt;
import cfg.statement.RetStmt;
import cfg.statement.Statement;
import cfg.variable.Array;
import cfg.variable.ArrayAccess;
import cfg.variable.GlobalVariable;
import cfg.variable.SsaVariable;
import cfg.variable.StackVariable;
import cfg.variable.VariableAddrCalc;
import cfg.variable.VariableName;
import cfg.variable.VariablePtrDeref;
import cfg.variable.VariablePtrOf;

import java.util.Collection;
import java.util.Map;

/**
 * Walks the IR, dispatching each element to the matching visit method.
 *
 * @param <R> result type of the visit methods
 * @param <P> type of the parameter passed along the traversal
 */
public class IrTraverser<R, P> {
	/**
	 * The first matching check wins, so an object that implements several of these types goes to
	 * the earliest branch. A null element fails every check and reaches the last branch, where
	 * getClass throws NullPointerException. A Collection is cast without a check, and each of its
	 * members is dispatched one at a time.
	 */
	public R visit(Object element, P parameter){
		if(element instanceof Statement)
			return visitStatement((Statement)element, parameter);
		else if(element instanceof Expression)
			return visitExpression((Expression)element, parameter);
		else if(element instanceof BasicBlock)
			return visitBasicBlock((BasicBlock)element, parameter);
		else if(element instanceof Function)
			return visitFunction((Function)element, parameter);
		else if(element instanceof SsaVariable)
			return visitSsaVariable((SsaVariable)element, parameter);
		else if(element instanceof Array)
			return visitArray((Array)element, parameter);
		else if(element instanceof Collection<?>)
			return visitCollection((Collection<IrElement>)element, parameter);
		else
			throw new RuntimeException("Unhandled class: "+element.getClass());
	}

	protected R visitBbEdge(BbEdge edge, P p) {
		return null;
	}

	protected R visitSsaVariable(SsaVariable elem, P p) {
		return null;
	}

	protected R visitArray(Array array, P p) {
		return null;
	}

	/**
	 * Of the three function kinds, only a program function has its children walked by default;
	 * library and system functions stop at their leaf methods.
	 */
	protected R visitFunction(Function function, P parameter) {
		if(function instanceof LibFunction)
			return visitLibFunction((LibFunction)function, parameter);
		else if(function instanceof PrgFunction)
			return visitPrgFunction((PrgFunction)function, parameter);
		else if(function instanceof SysFunction)
			return visitSysFunction((SysFunction)function, parameter);
		else
			throw new RuntimeException("Unhandled class: "+function.getClass());
	}

	protected R visitSysFunction(SysFunction function, P parameter) {
		return null;
	}

	/**
	 * Arrays are visited before the graph's vertex set, so a subclass sees array declarations
	 * before any code. Both collections go back through visit and then visitCollection.
	 */
	protected R visitPrgFunction(PrgFunction function, P parameter) {
		visit(function.getArrays(), parameter);
		visit(function.getGraph().vertexSet(), parameter);
		return null;
	}

	protected R visitLibFunction(LibFunction function, P parameter) {
		return null;
	}

	/**
	 * Only the statement list is walked, not the in or out edges. Phis that insertPhi placed at
	 * the front of the list are therefore visited before the other statements.
	 */
	protected R visitBasicBlock(BasicBlock bb, P parameter) {
		visit(bb.getCode(), parameter);
		return null;
	}

	/**
	 * Each member goes back through visit and its result is dropped, so overriding this method is
	 * the only way to combine results.
	 */
	protected R visitCollection(Collection<IrElement> elements, P p) {
		for(IrElement elem : elements) {
			visit(elem, p);
		}
		return null;
	}
	
	/**
	 * Memory is tested before the variable references and the constants, so any expression that is
	 * also Memory goes through visitMemory instead of a later branch.
	 */
	protected R visitExpression(Expression expression, P parameter) {
		if(expression instanceof CompareExpr)
			return visitCompareExpr((CompareExpr)expression, parameter);
		else if (expression instanceof IntegerExpr)
			return visitIntegerExpr((IntegerExpr)expression, parameter);
		else if(expression instanceof IfExpr)
			return visitIfExpr((IfExpr)expression, parameter);
		else if (expression instanceof Memory)
			return visitMemory((Memory)expression, parameter);
		else if (expression instanceof VariableRefUnlinked)
			return visitVariableRefUnlinked((VariableRefUnlinked)expression, parameter);
		else if (expression instanceof VariableRefLinked)
			return visitVariableRefLinked((VariableRefLinked)expression, parameter);
		else if (expression instanceof VariableKilled)
			return visitVariableKilled((VariableKilled)expression, parameter);
		else if (expression instanceof IntConstant)
			return visitConstant((IntConstant)expression, parameter);
		else if (expression instanceof StringConstant)
			return visitStringConstant((StringConstant)expression, parameter);
		else if (expression instanceof BooleanConstant)
			return visitBooleanConstant((BooleanConstant)expression, parameter);
		else if (expression instanceof UnaryExpression)
			return visitUnaryExpression((UnaryExpression)expression, parameter);
		else if (expression instanceof CallExprLinked)
			return visitCallExprLinked((CallExprLinked)expression, parameter);
		else if (expression instanceof CallExprUnlinked)
			return visitCallExprUnlinked((CallExprUnlinked)expression, parameter);
		else if (expression instanceof CallExprPointer)
			return visitCallExprPointer((CallExprPointer)expression, parameter);
		else
			throw new RuntimeException("Unhandled class: "+expression.getClass());
	}

	/**
	 * Only the argument is walked here; the callee is not visited.
	 */
	protected R visitCallExprLinked(CallExprLinked callExpr,
			P parameter) {
		visit(callExpr.getParam(), parameter);
		return null;
	}

	protected R visitCallExprUnlinked(CallExprUnlinked callExpr,
			P parameter) {
		visit(callExpr.getParam(), parameter);
		return null;
	}

	/**
	 * The target expression is visited before the argument.
	 */
	protected R visitCallExprPointer(CallExprPointer callExpr,
			P parameter) {
		visit(callExpr.getExpr(), parameter);
		visit(callExpr.getParam(), parameter);
		return null;
	}

	protected R visitUnaryExpression(UnaryExpression unaryExpression,
			P parameter) {
		visit(unaryExpression.getExpr(), parameter);
		return null;
	}

	protected R visitVariableRefUnlinked(VariableRefUnlinked variableRefUnlinked,
			P parameter) {
		return null;
	}
	
	protected R visitVariableRefLinked(VariableRefLinked variableRefLinked,
			P parameter) {
		return null;
	}

	protected R visitVariableKilled(VariableKilled variableKilled, P parameter) {
		return null;
	}

	/**
	 * Memory is split into four variable kinds plus BooleanConstant; anything else throws.
	 */
	protected R visitMemory(Memory memory, P parameter) {
		if(memory instanceof GlobalVariable)
			return visitGlobalVariable((GlobalVariable)memory, parameter);
		else if (memory instanceof ArrayAccess)
			return visitVariableArrayAccess((ArrayAccess)memory, parameter);
		else if (memory instanceof StackVariable)
			return visitStackVariable((StackVariable)memory, parameter);
		else if (memory instanceof VariableAddrCalc)
			return visitVariableAddrCalc((VariableAddrCalc)memory, parameter);
		else if (memory instanceof BooleanConstant)
			return visitBooleanConstant((BooleanConstant)memory, parameter);
		else
			throw new RuntimeException("Unhandled class: "+memory.getClass());
	}

	protected R visitBooleanConstant(BooleanConstant booleanConstant,
			P parameter) {
		return null;
	}

	protected R visitConstant(IntConstant constant, P parameter) {
		return null;
	}

	protected R visitStringConstant(StringConstant constant, P parameter) {
		return null;
	}

	/**
	 * Only the two pointer forms are handled; both descend into their inner expression.
	 */
	protected R visitVariableAddrCalc(
			VariableAddrCalc variableAddrCalc, P parameter) {
		if(variableAddrCalc instanceof VariablePtrDeref) {
			return visitVariablePtrDeref((VariablePtrDeref)variableAddrCalc, parameter);
		} else if (variableAddrCalc instanceof VariablePtrOf) {
			return visitVariablePtrOf((VariablePtrOf)variableAddrCalc, parameter);
		} else {
			throw new RuntimeException("Unhandled class: "+variableAddrCalc.getClass());
		}
	}

	protected R visitVariablePtrOf(VariablePtrOf variablePtrOf,
			P parameter) {
		visit(variablePtrOf.getExpression(), parameter);
		return null;
	}

	/**
	 * Only the index expression is walked, not the array being accessed.
	 */
	protected R visitVariableArrayAccess(
			ArrayAccess variableArrayAccess, P parameter) {
		visit(variableArrayAccess.getIndex(), parameter);
		return null;
	}


	protected R visitVariablePtrDeref(VariablePtrDeref variablePtrDeref,
			P parameter) {
		visit(variablePtrDeref.getExpression(), parameter);
		return null;
	}

	protected R visitStackVariable(StackVariable stackVariable,
			P parameter) {
		return null;
	}

	protected R visitGlobalVariable(GlobalVariable globalVariable,
			P parameter) {
		return null;
	}

	/**
	 * The condition is visited first, then the left and right branches.
	 */
	protected R visitIfExpr(IfExpr ifExpr, P parameter) {
		visit(ifExpr.getCondition(), parameter);
		visit(ifExpr.getLeft(), parameter);
		visit(ifExpr.getRight(), parameter);
		return null;
	}

	protected R visitIntegerExpr(IntegerExpr integerExpr, P parameter) {
		visit(integerExpr.getLeft(), parameter);
		visit(integerExpr.getRight(), parameter);
		return null;
	}

	protected R visitCompareExpr(CompareExpr compareExpr,
			P parameter) {
		visit(compareExpr.getLeft(), parameter);
		visit(compareExpr.getRight(), parameter);
		return null;
	}
	
	/**
	 * Deleted statements are skipped.
	 */
	protected R visitStatement(Statement statement, P parameter){
		// Deleted statements are filtered out before type dispatch, so no statement override ever
		// receives one.
		if(statement.isDeleted())
			return null;
		if(statement instanceof JumpStmt)
			return visitJumpStmt((JumpStmt)statement, parameter);
		else if (statement instanceof PhiStmt)
			return visitPhiStmt((PhiStmt)statement, parameter);
		else if (statement instanceof AssignmentStmt)
			return visitAssignmentStmt((AssignmentStmt)statement, parameter);
		else if (statement instanceof NopStmt)
			return visitNopStmt((NopStmt)statement, parameter);
		else if (statement instanceof RetStmt)
			return visitRetStmt((RetStmt)statement, parameter);
		else
			throw new RuntimeException("Unhandled class: "+statement.getClass());
	}

	/**
	 * The incoming values are visited first, one per predecessor option, and then the phi's target
	 * name.
	 */
	protected R visitPhiStmt(PhiStmt phiStmt, P parameter) {
		visit(phiStmt.getOption().values(), parameter);
		visit(phiStmt.getVarname(), parameter);
		return null;
	}

	/**
	 * Only the returned expressions are visited; the variable names used as map keys are not. The
	 * order follows the map's key iteration.
	 */
	protected R visitRetStmt(RetStmt retStmt, P parameter) {
		Map<VariableName, Expression> retval = retStmt.getRetval();
		for (VariableName name : retval.keySet()) {
			visit(retval.get(name), parameter);
		}
		return null;
	}


	protected R visitJumpStmt(JumpStmt jumpStmt, P parameter) {
		visit(jumpStmt.getExpression(), parameter);
		return null;
	}

	protected R visitNopStmt(NopStmt nopStmt, P parameter) {
		return null;
	}

	/**
	 * The source is visited before the destination, so a subclass sees the uses on the right-hand
	 * side before the assignment target.
	 */
	protected R visitAssignmentStmt(AssignmentStmt assignmentStmt,
			P parameter) {
		visit(assignmentStmt.getSource(), parameter);
		visit(assignmentStmt.getDestination(), parameter);
		return null;
	}
}
