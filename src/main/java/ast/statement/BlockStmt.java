/*
 * Ordered sequence of statements that can be extended after construction.
 */
package ast.statement;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence of statements.
 */
public class BlockStmt extends Statement {
	private List<Statement> block;

	/**
	 * The no-argument form creates its own empty ArrayList. The list form keeps the caller's list,
	 * so later changes made by either side are shared.
	 */
	public BlockStmt() {
		this.block = new ArrayList<Statement>();
	}

	public BlockStmt(List<Statement> block) {
		this.block = block;
	}

	/**
	 * Returns the stored list itself; traversers replace its elements in place.
	 */
	public List<Statement> getBlock() {
		return block;
	}

	/**
	 * Appends at the end, so statements keep their insertion order.
	 */
	public void addCode(Statement stmt) {
		block.add(stmt);
	}
}
