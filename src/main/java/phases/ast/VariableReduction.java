/*
 * Runs three nested phases through the same Upcompiler, so they are timed, numbered and dumped
 * under this phase. Live-range shortening runs once, coalescing repeats until a pass merges
 * nothing, and copy propagation runs after the knowledge base is cleared.
 */
package phases.ast;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

public class VariableReduction extends Phase {


	public VariableReduction( Upcompiler u ) {
		super(u);
	}
	
	@Override
	public String getDescription() {
		return "reducing number of variables";
	}

	@Override
	public boolean process(Application prg) {

		// shorten live range
		upcompiler.phase(new LiveRangeShortening(upcompiler), prg);

		// try to join variables together
		Coalescing merge;
		// A fresh Coalescing runs on each pass, and the loop stops once a pass reports zero
		// removed variables.
		do {
			merge = new Coalescing(upcompiler);
			upcompiler.phase(merge, prg);
		} while( merge.getRemoved() > 0 );
		
		// copy propagation
		prg.getKb().clear();
		upcompiler.phase(new CopyPropagator(upcompiler), prg);
		
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}

}
