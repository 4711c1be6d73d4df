/*
 * Rewrites flag conditions one function at a time with ConditionReduction, sharing the
 * application's knowledge base and giving each function a new MemoryModelEnforcer.
 */
package phases.cfg;

import cfg.Application;
import cfg.function.PrgFunction;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import reduction.ConditionReduction;
import reduction.MemoryModelEnforcer;

/**
 * Replaces the flag conditions of jumps, setcc and cmovcc with comparisons built from the
 * statement that set the flags.
 * 
 */
public class ConditionReplacer extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public ConditionReplacer(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "replacing flag conditions with comparisons";
	}

	@Override
	public boolean process(Application application) {
		// Cleared first so the reduction builds entries from the current code, not from what an
		// earlier phase left.
		application.getKb().clear();
		for (PrgFunction func : application.getFunctions()) {
			// One memory model per function, as in SsaReduce.
			MemoryModelEnforcer mm = new MemoryModelEnforcer(application);
			new ConditionReduction(application.getKb(), mm).visit(func, null);
		}
		// Cleared again because the rewrite changed the statements the cached entries describe.
		application.getKb().clear();
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
