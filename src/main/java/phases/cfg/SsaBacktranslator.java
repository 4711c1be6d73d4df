/*
 * Runs three passes over the same function list in a fixed order and then clears the knowledge
 * base. The output stays the SSA artefact type even though no SSA form remains.
 */
package phases.cfg;

import cfg.Application;
import cfg.unlinker.SimpleSsaBacktranslation;
import cfg.unlinker.VariableRenamer;
import cfg.unlinker.VariableUnlinker;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Translates the SSA form back to plain variables: every SSA variable gets a name of its own, the
 * phi functions become copies and all references are unlinked again.
 * 
 */
public class SsaBacktranslator extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public SsaBacktranslator(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "translating ssa back to variables";
	}

	@Override
	public boolean process(Application application) {
		// Renaming comes first, so the copies inserted for the phi functions get the new names.
		VariableRenamer.rename(application.getFunctions());
		SimpleSsaBacktranslation.translate(application.getFunctions());
		VariableUnlinker.unlink(application.getFunctions());
		// Entries such as the use-to-def links describe the SSA form, which is now gone.
		application.getKb().clear();
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
