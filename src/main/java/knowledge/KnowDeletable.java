/*
 * Decides by IR type whether a statement may be removed, asking the function call and memory
 * access entries of the same knowledge base about assignments.
 */
package knowledge;

import cfg.statement.Statement;

/**
 * A statement is deletable if it has no effect besides defining SSA variables: phis, nops and
 * assignments without calls and memory writes.
 */
public class KnowDeletable extends KnowledgeEntry {
	private KnowledgeBase base;

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	public boolean isDeletable(Statement stmt) {
		// Any other IR type throws, so a new statement type needs a case here.
		switch (stmt.getIrType()) {
		case PhiStmt:
		case NopStmt:
			return true;
		case JumpStmt:
		case RetStmt:
			return false;
		case AssignmentStmt:
			// Reading memory does not prevent deletion.
			return !base.getEntry(KnowFuncCall.class).hasFuncCall(stmt)
					&& !base.getEntry(KnowMemAccess.class).doesWrite(stmt);
		default:
			throw new RuntimeException("Unhandled statement: " + stmt.getIrType());
		}
	}
}
