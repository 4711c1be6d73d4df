/*
 * Walks statements and pushes an expected type into each expression through one
 * ExpressionTypeFinder, which holds the type map and a change counter. If, while and do-while
 * conditions are visited as Boolean, a case selector as Integer, call statements as Generic and
 * return values as Scalar. A return statement narrows the enclosing function's recorded type with
 * the returned value's type. An assignment narrows the statement's own type from its destination
 * and source. The four public helpers cast the expression traverser back to ExpressionTypeFinder,
 * so the constructor must keep passing one.
 */
package knowledge;

import ast.Ast;
import ast.expression.NullExpr;
import ast.statement.AssignmentStmt;
import ast.statement.CallStmt;
import ast.statement.CaseStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.RetStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.statement.WhileStmt;
import ast.traverser.NopAstStatementTraverser;
import ast.type.Type;

import java.util.Collection;
import java.util.Map;

class StatementTypeFinder extends NopAstStatementTraverser<Type> {

	public StatementTypeFinder(Map<Ast, Type> types) {
		super(new ExpressionTypeFinder(types));
	}
	
	public int getChanges() {
		return ((ExpressionTypeFinder) getExpr()).getChanges();
	}
	
	public void setType( Ast ast, Type type ) {
		((ExpressionTypeFinder) getExpr()).setType(ast, type);
	}
	
	public Type getNarrowType( Collection<? extends Ast> elem ) {
		return ((ExpressionTypeFinder) getExpr()).getNarrowType(elem);
	}
	
	public Type getType( Ast ast ) {
		return ((ExpressionTypeFinder) getExpr()).getType(ast);
	}
	

	@Override
	protected Statement visitVarDef( VarDef def, Type param ) {
		assert param == null;
		// The variable's type from the map is narrowed with its declared type, and the variable
		// expression is then visited with that narrowed type.
		Type type = Type.getNarrowType(getType(def.getVariable()), def.getVariable().getType());
		getExpr().visit(def.getVariable(), type);
		return def;
	}

	@Override
	protected Statement visitCallStmt(CallStmt call, Type param) {
		assert param == null;
	    getExpr().visit(call.getCall(), Type.Generic);
		return call;
	}
	
	@Override
	protected Statement visitIfStmt(IfStmt stmt, Type param) {
		assert param == null;
		getExpr().visit(stmt.getCondition(), Type.Boolean);
		if( stmt.getThenBranch() != null )
			visit(stmt.getThenBranch(), null);
		if( stmt.getElseBranch() != null )
			visit(stmt.getElseBranch(), null);
		return stmt;
	}
	
	@Override
	protected Statement visitWhileStmt(WhileStmt stmt, Type param) {
		assert param == null;
		getExpr().visit(stmt.getCondition(), Type.Boolean);
		visit(stmt.getBody(), null);
		return stmt;
	}
	
	@Override
	protected Statement visitDoWhileStmt(DoWhile stmt, Type param) {
		assert param == null;
		visit(stmt.getBody(), null);
		getExpr().visit(stmt.getCondition(), Type.Boolean);
		return stmt;
	}
	
	@Override
	protected Statement visitCaseStmt(CaseStmt stmt, Type param) {
		assert param == null;
		getExpr().visit(stmt.getCondition(), Type.Integer);
		// Each option body is visited and written back under the same key. For the standard maps,
		// replacing the value of an existing key is not a structural change, so this loop may
		// write while it iterates the key set.
		for( int value : stmt.getOption().keySet() ) {
			Statement body = visit(stmt.getOption().get(value), param);
			stmt.getOption().put(value, body);
		}
		if( stmt.getOther() != null )
			visit(stmt.getOther(), null);
		return stmt;
	}
	
	@Override
	protected Statement visitRetStmt(RetStmt stmt, Type param) {
		// Unlike the other visits, this one does not assert that the parameter is null.
		Type type = getType(stmt.getFunction());
		Type ret;
		assert stmt.getRetval() != null;
		// A NullExpr return value means no value is returned, so the function is given Void
		// instead of a type narrowed from its current one.
		if( stmt.getRetval() instanceof NullExpr )
			ret = Type.Void;
		else {
			getExpr().visit(stmt.getRetval(), Type.Scalar);
			ret = Type.getNarrowType(type, getType(stmt.getRetval()));
		}
		setType(stmt.getFunction(), ret);
		return stmt;
	}

	
	@Override
	protected Statement visitAssignmentStmt(AssignmentStmt stmt, Type param) {
		assert param == null;
		// The default traversal receives the statement's current type as its parameter. The
		// statement's type is then narrowed again from the destination and source types that the
		// traversal leaves in the map.
		super.visitAssignmentStmt(stmt, getType(stmt));
	    setType(stmt, Type.getNarrowType(getType(stmt.getDestination()), getType(stmt.getSource())));
		return stmt;
	}	
	
}
