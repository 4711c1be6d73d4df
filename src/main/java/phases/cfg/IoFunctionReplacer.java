/*
 * Rewrites io calls in three steps: the printf family, then scanf, then a math reduction. The
 * knowledge base is cleared before each step, so no step reads entries computed from code the
 * previous step changed.
 */
package phases.cfg;

import cfg.Application;
import cfg.function.library.stdio.PrintfReplacer;
import cfg.function.library.stdio.ScanfReplacer;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import reduction.MathExprReduction;

/**
 * Replaces the calls of printf, puts, putchar and scanf with calls of the io support functions.
 * 
 */
public class IoFunctionReplacer extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public IoFunctionReplacer(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "replacing io functions (printf, puts, putchar, scanf)";
	}

	@Override
	public boolean process(Application application) {
		// Cleared first as well, since entries from an earlier phase may remain.
		application.getKb().clear();
		PrintfReplacer.process(application);
		// The rewrite leaves the knowledge entries stale.
		application.getKb().clear();
		ScanfReplacer.process(application);
		// Same reason before the math reduction.
		application.getKb().clear();
		// scanf's targets are written as *(&a[i]); reduced to a[i], ArrayReplacer turns them into
		// variables.
		MathExprReduction.reduceMath(application.getFunctions());
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
