/*
 * Places phi statements in a function using iterated dominance frontiers. A DefUseKillVisitor
 * collects the names used and, per name, a set of blocks that seeds the search. Every used name is
 * treated as global. For each name in VarComp order, a worklist starting at those blocks adds a
 * phi to each frontier block that lacks one. That frontier block then joins the worklist, since
 * the phi is itself a new definition.
 */
package cfg.linker;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.function.Function;
import cfg.variable.SsaVariable;
import cfg.variable.VarComp;
import cfg.variable.VariableName;

import graph.DominanceFrontier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Inserts phi statements in basic blocks. Uses created dominanceFrontiere.
 */

public class PhiInserter {

	private List<VariableName> globals = new ArrayList<VariableName>();
	private Function func;
	private DominanceFrontier<BasicBlock, BbEdge> df;

	public PhiInserter(Function func, DominanceFrontier<BasicBlock, BbEdge> df) {
		this.df = df;
		this.func = func;
	}

	public void doWork() {

		// get/calculate global variables
		DefUseKillVisitor defUseVisitor = new DefUseKillVisitor();

		defUseVisitor.visit(func, null);

		for (HashSet<VariableName> used : defUseVisitor.getUse().values()) {
			this.globals.addAll(used);
		}
		// Sorting fixes the processing order of names gathered from hash sets, which fixes the phi
		// numbering. A name used in several blocks appears more than once here, but its repeats
		// insert nothing because hasPhiFor is already true.
		Collections.sort(this.globals, new VarComp());

		// The counter is shared across all names and decremented before use, so the inserted phis
		// get versions -1, -2, -3 and so on.
		int phiVarVersionCounter = 0;

		for (VariableName var : globals) {

			Set<BasicBlock> definitions = defUseVisitor.getBlocks().get(var);
			LinkedList<BasicBlock> workList = new LinkedList<BasicBlock>(definitions);

			// This loop is indexed because the list grows while it runs, so appended frontier
			// blocks are processed too. The contains check queues each block at most once, which
			// ends the loop.
			for (int i = 0; i < workList.size(); ++i) {
				BasicBlock defBlock = workList.get(i);

				for (BasicBlock frontierBlock : df.getDf().get(defBlock)) {
					if (!frontierBlock.hasPhiFor(var)) {
						--phiVarVersionCounter;
						frontierBlock.insertPhi(new SsaVariable(var, phiVarVersionCounter));
						if (!workList.contains(frontierBlock)) {
							workList.add(frontierBlock);
						}
					}
				}
			}
		}
	}
}
