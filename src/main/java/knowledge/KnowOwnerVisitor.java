/*
 * Fills KnowOwner's four maps in one traversal, tracking the current function, basic block and
 * statement in fields. Each field is set on entry to its element and cleared on exit, so
 * everything below sees its enclosing owner. The asserts check that functions, blocks and
 * statements never nest within their own kind.
 */
package knowledge;

import cfg.IrTraverser;
import cfg.basicblock.BasicBlock;
import cfg.expression.Expression;
import cfg.function.PrgFunction;
import cfg.statement.Statement;
import cfg.variable.SsaVariable;
import cfg.variable.Variable;

import java.util.HashMap;

class KnowOwnerVisitor extends IrTraverser<Void, Void> {

	private HashMap<Variable, Statement> varOwner;
	private HashMap<Expression, Statement> exprOwner;
	private HashMap<Statement, BasicBlock> stmtOwner;
	private HashMap<BasicBlock, PrgFunction> bbOwner;

	private PrgFunction func;
	private BasicBlock bb;
	private Statement stmt;

	public KnowOwnerVisitor(HashMap<Variable, Statement> varOwner,
			HashMap<Expression, Statement> exprOwner,
			HashMap<Statement, BasicBlock> stmtOwner,
			HashMap<BasicBlock, PrgFunction> bbOwner) {
		this.varOwner = varOwner;
		this.exprOwner = exprOwner;
		this.stmtOwner = stmtOwner;
		this.bbOwner = bbOwner;
	}

	@Override
	protected Void visitPrgFunction(PrgFunction func, Void param) {
		assert (this.func == null);
		this.func = func;
		super.visitPrgFunction(func, null);
		this.func = null;

		return null;
	}

	@Override
	protected Void visitBasicBlock(BasicBlock bb, Void param) {
		assert (this.bb == null);
		this.bb = bb;
		// A block reached while no function is active is mapped to null.
		bbOwner.put(this.bb, this.func);
		super.visitBasicBlock(bb, null);
		this.bb = null;

		return null;
	}

	@Override
	protected Void visitStatement(Statement stmt, Void param) {
		// Deleted statements are skipped entirely, so neither they nor the expressions and
		// variables inside them get an owner entry.
		if (!stmt.isDeleted()) {
			assert (this.stmt == null);
			this.stmt = stmt;
			stmtOwner.put(this.stmt, this.bb);
			super.visitStatement(stmt, null);
			this.stmt = null;
		}
		return null;
	}

	@Override
	protected Void visitExpression(Expression expr, Void param) {
		// An expression reached while no statement is active is mapped to null.
		exprOwner.put(expr, this.stmt);
		return super.visitExpression(expr, param);
	}

	@Override
	protected Void visitSsaVariable(SsaVariable var, Void param) {
		// A variable visited again in a later statement is overwritten, so the last statement in
		// traversal order wins.
		varOwner.put(var, this.stmt);
		return super.visitSsaVariable(var, param);
	}

}
