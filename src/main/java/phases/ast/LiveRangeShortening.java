/*
 * Hands the whole AST program to LiveRangeShortener in one call and always returns true; the
 * result stays an AST, written out as code after the phase.
 */
package phases.ast;

import ast.traverser.LiveRangeShortener;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * After a copy, later reads of the source read the copy instead.
 */
public class LiveRangeShortening extends Phase {

	public LiveRangeShortening( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "shortening live ranges";
	}

	@Override
	public boolean process(Application prg) {
		LiveRangeShortener.process(prg.getPrg());
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
