/*
 * Specializes IrTraverser so that expressions, jumps, no-ops and assignments yield null without
 * descending into them. Every other hook keeps its inherited behaviour.
 */
package cfg;

import cfg.expression.Expression;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.NopStmt;

public class IrStmtTraverser<R,P> extends IrTraverser<R,P> {
	@Override
	protected R visitExpression(Expression expression, P p){
		return null;
	}

	@Override
	protected R visitJumpStmt(JumpStmt stmt, P p){
		return null;
	}

	@Override
	protected R visitNopStmt(NopStmt stmt, P p){
		return null;
	}

	@Override
	protected R visitAssignmentStmt(AssignmentStmt stmt, P p){
		return null;
	}
}
