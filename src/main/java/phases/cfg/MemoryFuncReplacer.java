/*
 * Hands the whole application to FuncReplacer in one call and always returns true. Unlike the io
 * phase, it leaves the knowledge base untouched, and its output is still the SSA artefact.
 */
package phases.cfg;

import cfg.Application;
import cfg.function.library.FuncReplacer;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Replaces the calls of malloc and free with the pointer support functions.
 * 
 */
public class MemoryFuncReplacer extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public MemoryFuncReplacer(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "replacing memory functions (malloc, free)";
	}

	@Override
	public boolean process(Application application) {
		FuncReplacer.process(application);
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
