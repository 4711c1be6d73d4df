/*
 * Marks as deleted the phi statements that the knowledge base reports as having an unlinked
 * source. It also marks every statement that references the variable such a phi defines,
 * transitively. collect scans the function and seeds remove(Statement), which adds to the removed
 * set and recurses into the referencees of the phi's variable. remove(PrgFunction) then marks the
 * whole set and returns its size. Reaching a referencing statement that is not a phi aborts the
 * pass with a RuntimeException.
 */
package reduction;

import cfg.Application;
import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.function.Function;
import cfg.function.PrgFunction;
import cfg.statement.PhiStmt;
import cfg.statement.Statement;

import java.util.HashSet;
import java.util.Set;

import knowledge.KnowReferencees;
import knowledge.KnowUnlinked;
import knowledge.KnowledgeBase;

/**
 * Remove phi functions that have a link to a not phi function
 * and their depending phi functions. Those phi functions might
 * never have been initialized because control flow does not reach
 * it from those reaching definitions.
 */
public class UnlinkedPhiDeleter {

	public static int process(PrgFunction function, KnowledgeBase kb) {
		return new UnlinkedPhiDeleter(kb).delete(function);
	}
	
	public static int process(Application app) {
		int count = 0;
		for(Function func : app.getFunctions()) {
			if(func.getIrType() == IrType.FuncProgram)
				count += process((PrgFunction)func, app.getKb());
		}
		return count;
	}

	private KnowReferencees referencees;
	private KnowUnlinked unlinked;
	
	/**
	 * Shared by the recursion: it serves as the visited set, and its size is the count returned.
	 */
	private Set<PhiStmt> removed = new HashSet<>();
	
	public UnlinkedPhiDeleter(KnowledgeBase kb) {
		referencees = kb.getEntry(KnowReferencees.class);
		unlinked = kb.getEntry(KnowUnlinked.class);
	}
	
	private int delete(PrgFunction function) {
		collect(function);
		return remove(function);
	}
	
	private int remove(PrgFunction function) {
		// Marking waits until collection is finished, so the scan in collect never sees a phi
		// deleted by this pass.
		for(PhiStmt stmt : removed)
			stmt.setDeleted();
		
		return removed.size();
	}
	
	private void collect(PrgFunction function) {
		for(BasicBlock bb : function.getGraph().vertexSet()) {
			for(Statement stmt : bb.getCode())
				if(!stmt.isDeleted() && stmt instanceof PhiStmt && unlinked.hasUnlinked(stmt))
					remove(stmt);
		}
	}
	
	private void remove(Statement stmt) {
		// Every statement reached through references must itself be a phi; any other kind stops
		// the whole run.
		if(!(stmt instanceof PhiStmt))
			throw new RuntimeException("Non-phi function depending on incomplete phi function: "+stmt);
		
		// An already collected phi ends the recursion, so a phi a referencing phi b that
		// references a terminates.
		if(removed.contains(stmt))
			return;
		
		removed.add((PhiStmt)stmt);

		// remove references
		for(Statement ref : referencees.getReferencees(((PhiStmt)stmt).getVarname()))
			remove(ref);
	}
}
