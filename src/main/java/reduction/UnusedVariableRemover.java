/*
 * For each assignment in a program function, drops destinations that are variables with no
 * referencees in the knowledge base. The statement itself stays and only its destination list
 * shrinks. Destinations that are not variables are kept.
 */
package reduction;

import cfg.Assignable;
import cfg.IrStmtTraverser;
import cfg.IrType;
import cfg.function.PrgFunction;
import cfg.statement.AssignmentStmt;
import cfg.variable.Variable;

import java.util.HashSet;
import java.util.Set;

import knowledge.KnowReferencees;
import knowledge.KnowledgeBase;

/**
 * Removes assignment destinations that are variables without references
 */
public class UnusedVariableRemover extends IrStmtTraverser<Void, Void> {

	public static void process(PrgFunction function, KnowledgeBase kb) {
		new UnusedVariableRemover(kb).visit(function, null);
	}
	
	private KnowReferencees referencees;

	public UnusedVariableRemover(KnowledgeBase kb) {
		referencees = kb.getEntry(KnowReferencees.class);
	}

	@Override
	protected Void visitAssignmentStmt(AssignmentStmt stmt, Void arg) {
		// Deleted assignments must not reach this visitor; this is checked only when assertions
		// are enabled.
		assert !stmt.isDeleted();

		// Collected first and removed afterwards, so the destination collection is not modified
		// while it is being iterated.
		Set<Assignable> unused = new HashSet<>();
		for(Assignable ass : stmt.getDestination()) {
			if(ass.getIrType() == IrType.Variable
					&& referencees.getReferencees((Variable)ass).isEmpty())
				unused.add(ass);
		}

		// do not remove during iteration
		stmt.getDestination().removeAll(unused);

		return null;
	}
}
