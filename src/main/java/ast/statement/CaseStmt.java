/*
 * Multi-way branch keyed by integer values; the condition, the map contents and the default
 * statement can all be edited after construction.
 */
package ast.statement;

import ast.expression.Expression;

import java.util.Map;

/**
 * Switch over the condition value; other is the default branch.
 */
public class CaseStmt extends Statement {
	private Expression condition;
	/**
	 * Keys are the case values. The caller's map is kept as given, not copied, so later changes to
	 * it show here.
	 */
	private Map<Integer, Statement> option;
	/**
	 * Runs when no key matches the condition value; it can be replaced through setOther.
	 */
	private Statement other;

	public CaseStmt(Expression condition, Map<Integer, Statement> option, Statement other) {
		this.condition = condition;
		this.option = option;
		this.other = other;
	}

	public Expression getCondition() {
		return condition;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	/**
	 * Returns the stored map itself; traversers replace its values in place.
	 */
	public Map<Integer, Statement> getOption() {
		return option;
	}

	public Statement getOther() {
		return other;
	}

	public void setOther(Statement other) {
		this.other = other;
	}
}
