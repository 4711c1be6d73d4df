/*
 * Maps each part of the program IR to its enclosing element: SSA variables and expressions to
 * their statement, statements to their basic block, and basic blocks to their program function.
 * One KnowOwnerVisitor pass over the application's functions fills all four maps together. Any
 * lookup miss rebuilds them from scratch. init must run before the first lookup, since a rebuild
 * reads the application from the knowledge base.
 */
package knowledge;

import cfg.basicblock.BasicBlock;
import cfg.expression.Expression;
import cfg.function.PrgFunction;
import cfg.statement.Statement;
import cfg.variable.Variable;

import java.util.HashMap;

public class KnowOwner extends KnowledgeEntry {

	private HashMap<Variable, Statement> varOwner;
	private HashMap<Expression, Statement> exprOwner;
	private HashMap<Statement, BasicBlock> stmtOwner;
	private HashMap<BasicBlock, PrgFunction> bbOwner;
	private KnowledgeBase base;

	public KnowOwner() {
		varOwner = new HashMap<>();
		exprOwner = new HashMap<>();
		stmtOwner = new HashMap<>();
		bbOwner = new HashMap<>();
	}

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	/**
	 * The maps are replaced rather than cleared, so entries for elements removed from the program
	 * disappear.
	 */
	private void rebuild() {
		varOwner = new HashMap<>();
		exprOwner = new HashMap<>();
		stmtOwner = new HashMap<>();
		bbOwner = new HashMap<>();
		new KnowOwnerVisitor(varOwner, exprOwner, stmtOwner, bbOwner)
				.visit(base.getApp().getFunctions(), null);
	}

	/**
	 * A miss rebuilds all four maps. The visitor enters only SSA variables, and only those in
	 * statements that are not deleted; a key still missing afterwards raises an exception.
	 */
	public Statement getVarOwner(Variable var) {
		if (!varOwner.containsKey(var))
			rebuild();

		if (!varOwner.containsKey(var))
			throw new RuntimeException("Can not find variable owner: " + var);

		return varOwner.get(var);
	}

	public Statement getExprOwner(Expression expr) {
		if (!exprOwner.containsKey(expr))
			rebuild();

		if (!exprOwner.containsKey(expr))
			throw new RuntimeException(
					"Can not find expression owner: " + expr);

		return exprOwner.get(expr);
	}

	public BasicBlock getStmtOwner(Statement stmt) {
		if (!stmtOwner.containsKey(stmt))
			rebuild();

		if (!stmtOwner.containsKey(stmt))
			throw new RuntimeException("Can not find statement owner: " + stmt);

		return stmtOwner.get(stmt);
	}

	/**
	 * Each miss costs a full traversal of every function, so repeated lookups of unknown blocks
	 * are expensive.
	 */
	public PrgFunction getBbOwner(BasicBlock bb) {
		if (!bbOwner.containsKey(bb))
			rebuild();

		if (!bbOwner.containsKey(bb))
			throw new RuntimeException(
					"Can not find basic block owner: " + bb);

		return bbOwner.get(bb);
	}

}
