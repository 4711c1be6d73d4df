/*
 * Decides whether control can reach the end of a statement without returning. comeback starts true
 * and is cleared by a return statement. Branching statements reset the flag between branches, so
 * it ends false only if every examined branch returns. Expressions and variables are never
 * expected here, and visiting them throws.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.BlockStmt;
import ast.statement.CallStmt;
import ast.statement.CaseStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.NullStmt;
import ast.statement.RetStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.statement.WhileStmt;
import ast.variable.Variable;

public class ReturnChecker extends AstStatementTraverser<Void>{
	
	private boolean comeback;
	
	public static boolean comesBack(Statement stmt) {
		ReturnChecker checker = new ReturnChecker();
		checker.visit(stmt, null);
		return checker.isComeback();
	}

	public ReturnChecker() {
		comeback = true;
	}

	public final boolean isComeback() {
		return comeback;
	}

	@Override
	public Expression visit(Expression expression, Void param) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	public Variable visit(Variable variable, Void param) {
		throw new RuntimeException("Not yet implemented");
	}
	
	@Override
	public Statement visit(Statement statement, Void param) {
		// Statements reached after comeback has become false are not inspected, so the flag stays
		// false.
		if (comeback) super.visit(statement, null);
		return statement;
	}
	
	@Override
	protected Statement visitRetStmt(RetStmt ret, Void param) {
		comeback = false;
		return ret;
	}
	
	@Override
	protected Statement visitIfStmt(IfStmt stmt, Void param) {
		assert comeback;
		// The else branch is examined only when the then branch returns. If the then branch comes
		// back, the if comes back too and the flag stays true.
		visit(stmt.getThenBranch(), null);
		if (!comeback){
			comeback = true;
			visit(stmt.getElseBranch(), null);
		}
		return stmt;
	}
	
	@Override
	protected Statement visitCaseStmt(CaseStmt stmt, Void param) {
		assert comeback;
		// The default branch and then each option are examined in turn, each only while all
		// earlier ones returned. The first branch that comes back leaves the flag true, and later
		// options are skipped.
		visit(stmt.getOther(), null);
		for (Statement x : stmt.getOption().values()) {
			if (!comeback) {
				comeback = true;
				visit(x, null);
			}
		}
		return stmt;
	}

	@Override
	protected Statement visitBlockStmt(BlockStmt stmt, Void param) {
		return super.visitBlockStmt(stmt, null);
	}
	
	@Override
	protected Statement visitWhileStmt(WhileStmt stmt, Void param) {
		// The loop body may not run at all, so a return inside a while loop does not count and the
		// flag is left unchanged.
		return stmt;
	}
	
	@Override
	protected Statement visitDoWhileStmt(DoWhile dw, Void param) {
		// A do-while body always runs at least once, so a return on every path of the body means
		// the statement never comes back.
		visit(dw.getBody(), null);
		return dw;
	}
	
	@Override
	protected Statement visitNullStmt(NullStmt stmt, Void param) {
		return stmt;
	}
	
	@Override
	protected Statement visitVarDef(VarDef varDef, Void param) {
		return varDef;
	}
	
	@Override
	protected Statement visitCallStmt(CallStmt stmt, Void param) {
		return stmt;
	}
	
	@Override
	protected Statement visitAssignmentStmt(AssignmentStmt stmt, Void param) {
		return stmt;
	}
	

}
