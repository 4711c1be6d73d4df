/*
 * Marks as deleted every statement of a program function that cannot be reached through the
 * knowledge base's links from a live root. A live root is a statement that is neither deleted nor
 * deletable. keep walks outward from each root and records every statement it reaches in visited.
 * remove then marks every statement outside that set and counts only those not already deleted.
 * The visited set belongs to the instance, and each process call on a function builds a fresh
 * StmtDeleter.
 */
package reduction;

import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.function.Function;
import cfg.function.PrgFunction;
import cfg.statement.Statement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import knowledge.KnowDeletable;
import knowledge.KnowLinks;
import knowledge.KnowledgeBase;

/**
 * Sets unreachable statements in the function as deleted
 */
public class StmtDeleter {
	
	public static int process(PrgFunction function, KnowledgeBase kb) {
		return new StmtDeleter(kb).delete(function);
	}
	
	/**
	 * Only functions whose IR type is FuncProgram are processed; the rest add nothing to the
	 * total.
	 */
	public static int process(Collection<? extends Function> funcs, KnowledgeBase kb) {
		int count = 0;
		for(Function func : funcs) {
			if(func.getIrType() == IrType.FuncProgram)
				count += process((PrgFunction)func, kb);
		}
		return count;
	}
	
	private KnowLinks knowLinks;
	private KnowDeletable knowDeletable;
	
	private Set<Statement> visited = new HashSet<>();
	
	public StmtDeleter(KnowledgeBase kb) {
		knowLinks = kb.getEntry(KnowLinks.class);
		knowDeletable = kb.getEntry(KnowDeletable.class);
	}
	
	/**
	 * @return amount of deleted statements
	 */
	private int delete(PrgFunction function) {
		// keep must run first, because remove treats every statement missing from visited as dead.
		keep(function);
		return remove(function);
	}

	private int remove(PrgFunction function) {
		int count = 0;
		for(BasicBlock bb : function.getGraph().vertexSet())
			for(Statement stmt : bb.getCode()) {
				if(!visited.contains(stmt)) {
					// Already deleted statements are marked again but not counted, so the result
					// counts only new deletions.
					if(!stmt.isDeleted())
						++count;
					stmt.setDeleted();
				}
			}
		
		return count;
	}
	
	private void keep(PrgFunction function) {
		for(BasicBlock bb : function.getGraph().vertexSet())
			for(Statement stmt : bb.getCode())
				if(!stmt.isDeleted() && !knowDeletable.isDeletable(stmt)) {
					keep(stmt);
				}
	}

	/**
	 * Depth-first walk over the link relation; adding to visited before recursing stops cycles in
	 * the links from looping forever.
	 */
	private void keep(Statement stmt) {
		if(!visited.contains(stmt)) {
			visited.add(stmt);

			for(Statement linkedStmt : knowLinks.getLinks(stmt))
				keep(linkedStmt);
		}
	}
}
