/*
 * Walks the IR top-down, from functions through basic blocks and statements into expression trees,
 * and dispatches on each node's runtime class to an overridable hook. Each expression hook returns
 * a node, and the parent writes it back through a setter, list slot, set or map entry, so a
 * subclass replaces any subexpression by returning a different one. By default, leaves come back
 * unchanged and composite nodes recurse into their children. P is an extra argument passed
 * unchanged to every hook. A class with no matching branch raises a RuntimeException.
 */
package cfg;

import cfg.basicblock.BasicBlock;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IrReplaceExprTraverser<P> {
	/**
	 * Generic entry point; an expression reached here has its returned replacement dropped,
	 * because there is no parent slot to store it in.
	 */
	public void visit(IrElement e, P p){
		if( e instanceof Statement ){
			visitStatement( (Statement)e, p );
		}else if( e instanceof Expression ){
			visitExpression( (Expression)e, p );
		}else if( e instanceof BasicBlock ){
			visitBasicBlock( (BasicBlock)e, p );
		}else if( e instanceof Function ){
			visitFunction( (Function)e, p );
		}else if( e instanceof SsaVariable ){
			visitSsaVariable( (SsaVariable)e, p );
		}else if( e instanceof Array ){
			visitArray( (Array)e, p );
		}else{
			throw new RuntimeException("Unhandled class: "+e.getClass());
		}
	}
	
	public void visitCollection(Collection<? extends IrElement> collection, P p){
		for(IrElement e : collection){
			visit(e, p);
		}
	}
	
	/**
	 * Hooks for arrays, SSA variables and library functions do nothing by default and exist to be
	 * overridden.
	 */
	protected void visitArray(Array a, P p){
	}
	
	protected void visitSsaVariable(SsaVariable ssaVariable, P p) {
	}

	protected void visitFunction(Function f, P p){
		if( f instanceof LibFunction ){
			visitLibFunction( (LibFunction)f, p );
		}else if( f instanceof PrgFunction ){
			visitPrgFunction( (PrgFunction)f, p );
		}else{
			throw new RuntimeException("Unhandled class: "+f.getClass());
		}
	}
	
	protected void visitPrgFunction(PrgFunction f, P p){
		// Arrays are visited before the graph's basic blocks, and the blocks come in whatever
		// order vertexSet yields.
		visitCollection( f.getArrays(), p );
		visitCollection( f.getGraph().vertexSet(), p );
	}

	protected void visitLibFunction(LibFunction f, P p){
	}
		
	protected void visitBasicBlock(BasicBlock b, P p){
		visitCollection( b.getCode(), p );
	}
	
	protected void visitExprSet(Set<Expression> set, P p){
		// Works on a snapshot so the set is not modified while it is iterated; replacements that
		// turn out equal collapse into one entry, so the set can shrink.
		Set<Expression> copy=new HashSet<Expression>(set);
		set.clear();
		for( Expression e : copy ){
			set.add( visitExpression(e, p) );
		}
	}
	
	protected void visitExprList(List<Expression> list, P p){
		// Replaces each element in place by index, so the list keeps its size and order.
		for( int i=0; i<list.size(); i++ ){
			list.set( i, visitExpression(list.get(i), p) );
		}
	}
	
	/**
	 * The first matching instanceof test wins, so a class matching several branches goes to the
	 * earliest one.
	 */
	protected Expression visitExpression(Expression expression, P p) {
		if (expression instanceof CompareExpr) {
			return visitCompareExpr( (CompareExpr) expression, p);
		} else if (expression instanceof IntegerExpr) {
			return visitIntegerExpr( (IntegerExpr) expression, p);
		} else if (expression instanceof IfExpr) {
			return visitIfExpr( (IfExpr) expression, p);
		} else if (expression instanceof Memory) {
			return visitMemory( (Memory) expression, p);
		} else if (expression instanceof VariableRefUnlinked) {
			return visitVariableRefUnlinked( (VariableRefUnlinked) expression, p);
		} else if (expression instanceof VariableRefLinked) {
			return visitVariableRefLinked( (VariableRefLinked) expression, p);
		} else if (expression instanceof VariableKilled) {
			return visitVariableKilled( (VariableKilled) expression, p);
		} else if (expression instanceof IntConstant) {
			return visitConstant( (IntConstant) expression, p);
		} else if (expression instanceof StringConstant) {
			return visitStringConstant( (StringConstant) expression, p);
		} else if (expression instanceof BooleanConstant) {
			return visitBooleanConstant( (BooleanConstant) expression, p);
		} else if (expression instanceof UnaryExpression){
			return visitUnaryExpression( (UnaryExpression) expression, p );
		}else if (expression instanceof CallExprLinked){
			return visitCallExprLinked( (CallExprLinked) expression, p );
		}else if (expression instanceof CallExprUnlinked){
			return visitCallExprUnlinked( (CallExprUnlinked) expression, p );
		}else if (expression instanceof CallExprPointer){
			return visitCallExprPointer( (CallExprPointer) expression, p );
		} else {
			throw new RuntimeException("Unhandled class: "+expression.getClass());
		}
	}
	
	protected Expression visitCallExprLinked(CallExprLinked e, P p){
		visitExprList( e.getParam(), p );
		return e;
	}
	
	protected Expression visitCallExprUnlinked(CallExprUnlinked e, P p){
		visitExprList( e.getParam(), p );
		return e;
	}

	protected Expression visitCallExprPointer(CallExprPointer e, P p){
		// The called expression is rewritten before the parameters.
		e.setExpr( visitExpression(e.getExpr(), p) );
		visitExprList( e.getParam(), p );
		return e;
	}

	protected Expression visitUnaryExpression(UnaryExpression e, P p){
		e.setExpr( visitExpression(e.getExpr(), p) );
		return e;
	}
	
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked expression, P p){
		// Leaf expressions come back unchanged; an override that returns another expression
		// replaces this reference in its parent.
		return expression;
	}

	protected Expression visitVariableRefLinked(VariableRefLinked expression, P p){
		return expression;
	}
	
	protected Expression visitVariableKilled(VariableKilled expression, P p){
		return expression;
	}
	
	protected Expression visitMemory(Memory expression, P p){
		// Memory splits into four kinds here, and VariableAddrCalc splits again into dereference
		// and address-of below.
		if( expression instanceof GlobalVariable ){
			return visitGlobalVariable( (GlobalVariable)expression, p );
		}else if( expression instanceof ArrayAccess ){
			return visitVariableArray( (ArrayAccess)expression, p );
		}else if( expression instanceof StackVariable ){
			return visitStackVariable( (StackVariable)expression, p );
		}else if( expression instanceof VariableAddrCalc ){
			return visitVariableAddrCalc( (VariableAddrCalc)expression, p );
		}else{
			throw new RuntimeException( "Unhandled class: "+expression.getClass() );
		}
	}
	
	protected BooleanConstant visitBooleanConstant(BooleanConstant expression, P p) {
		return expression;
	}

	protected Expression visitStringConstant(StringConstant expression, P p){
		return expression;
	}

	protected IntConstant visitConstant(IntConstant expression, P p) {
		return expression;
	}

	protected Expression visitVariableAddrCalc(VariableAddrCalc expression, P p){
		if( expression instanceof VariablePtrDeref ){
			return visitVariablePtrDeref( (VariablePtrDeref)expression, p );
		}else if( expression instanceof VariablePtrOf ){
			return visitVariablePtrOf( (VariablePtrOf)expression, p );
		}else{
			throw new RuntimeException("Unhandled class: "+expression.getClass());
		}
	}

	protected Expression visitVariablePtrOf(VariablePtrOf expression, P p) {
		expression.setExpression( visitExpression(expression.getExpression(), p) );
		return expression;
	}

	protected Expression visitVariableArray(ArrayAccess expression, P p) {
		// Only the index is visited and may be replaced; the base array is left as it is.
		expression.setIndex( visitExpression(expression.getIndex(), p) );
		return expression;
	}

	protected Expression visitVariablePtrDeref(VariablePtrDeref expression, P p) {
		expression.setExpression( visitExpression(expression.getExpression(), p) );
		return expression;
	}

	protected StackVariable visitStackVariable(StackVariable expression, P p) {
		return expression;
	}

	protected GlobalVariable visitGlobalVariable(GlobalVariable expression, P p) {
		return expression;
	}

	protected Expression visitIfExpr(IfExpr ifExpr, P p) {
		// The condition is rewritten first, then the left and then the right branch.
		ifExpr.setCondition( visitExpression(ifExpr.getCondition(), p) );
		ifExpr.setLeft( visitExpression(ifExpr.getLeft(), p) );
		ifExpr.setRight( visitExpression(ifExpr.getRight(), p) );
		return ifExpr;
	}

	protected Expression visitIntegerExpr(IntegerExpr integerExpr, P p) {
		integerExpr.setLeft( visitExpression(integerExpr.getLeft(), p) );
		integerExpr.setRight( visitExpression(integerExpr.getRight(), p) );
		return integerExpr;
	}

	protected Expression visitCompareExpr(CompareExpr compareExpr, P p) {
		compareExpr.setLeft( visitExpression(compareExpr.getLeft(), p) );
		compareExpr.setRight( visitExpression(compareExpr.getRight(), p) );
		return compareExpr;
	}

	protected void visitStatement(Statement statement, P p) {
		// Deleted statements are skipped entirely, including every expression inside them.
		if( statement.isDeleted() )
			return;
			
		if( statement instanceof JumpStmt ){
			visitJumpStmt( (JumpStmt)statement, p );
		}else if( statement instanceof PhiStmt ){
			visitPhiStmt( (PhiStmt)statement, p );
		}else if( statement instanceof AssignmentStmt ){
			visitAssignmentStmt( (AssignmentStmt)statement, p );
		}else if( statement instanceof NopStmt ){
			visitNopStmt( (NopStmt)statement, p );
		}else if( statement instanceof RetStmt ){
			visitRetStmt( (RetStmt)statement, p );
		}else{
			throw new RuntimeException("Unhandled class: "+statement.getClass());
		}
	}

	protected void visitPhiStmt(PhiStmt stmt, P p){
		// The target name goes through visit, which returns nothing, so it cannot be replaced.
		visit( stmt.getVarname(), p );
		for( Long addr : stmt.getOption().keySet() ){
			// Each put overwrites a key that is already present, so the key set being iterated
			// keeps the same members.
			stmt.getOption().put(addr, visitExpression(stmt.getOption().get(addr), p));
		}
	}

	protected void visitRetStmt(RetStmt stmt, P p){
		for(VariableName name : stmt.getRetval().keySet()){
			// Same in-place overwrite per key as for phi options, so the keys iterated stay the
			// same.
			stmt.getRetval().put(name, visitExpression(stmt.getRetval().get(name), p));
		}
	}
	
	protected void visitJumpStmt(JumpStmt stmt, P p) {
		stmt.setExpression( visitExpression(stmt.getExpression(), p) );
	}

	protected void visitNopStmt(NopStmt stmt, P p){
	}

	protected void visitAssignmentStmt(AssignmentStmt stmt, P p) {
		// The source is rewritten before the destinations are visited; destinations go through
		// visitCollection and so cannot be replaced.
		stmt.setSource( visitExpression(stmt.getSource(), p) );
		visitCollection( stmt.getDestination(), p );
	}

}
