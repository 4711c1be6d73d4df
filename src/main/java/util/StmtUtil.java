/*
 * Helpers over basic blocks and their statements: one casts a statement to a jump, one counts the
 * statements not marked deleted, and one returns the number of the edge between two blocks.
 */
package util;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.statement.JumpStmt;
import cfg.statement.Statement;

import java.util.List;

public class StmtUtil {
	public static JumpStmt toJump(Statement stmt) {
		if (stmt.isDeleted()) {
			throw new RuntimeException("Basic block contains no statements");
		}
		if (!(stmt instanceof JumpStmt)) {
			throw new RuntimeException("Basic block contains no jump");
		}
		return (JumpStmt) stmt;
	}

	public static int getNrOfStmts(List<Statement> stmts) {
		int nrOf = 0;
		for (Statement stmt : stmts) {
			if (!stmt.isDeleted()) {
				nrOf++;
			}
		}
		return nrOf;
	}

	public static int getEdgeValue(BasicBlock src, BasicBlock dst) {
		for (BbEdge edge : src.getOutlist()) {
			// Blocks are matched by identity, and the first matching outgoing edge's number is
			// returned; if no edge reaches dst, this throws.
			if (edge.getDst() == dst) {
				return edge.getNr();
			}
		}
		throw new RuntimeException("No edge found");
	}

}
