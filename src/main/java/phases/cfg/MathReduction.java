/*
 * Runs MathExprReduction over the function list as a phase of its own. It is given only the
 * functions, and this phase clears no knowledge, unlike IoFunctionReplacer, which ends with the
 * same call.
 */
package phases.cfg;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import reduction.MathExprReduction;

/**
 * Simplifies mathematical expressions such as *(&x), x+0 or x*1.
 * 
 */
public class MathReduction extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public MathReduction(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "reducing mathematical expressions";
	}

	@Override
	public boolean process(Application application) {
		MathExprReduction.reduceMath(application.getFunctions());
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
