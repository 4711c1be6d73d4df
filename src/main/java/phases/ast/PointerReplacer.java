/*
 * Runs the access remover and then the null constant replacer over the whole application, always
 * returning true.
 */
package phases.ast;

import ast.traverser.PointerAccessRemover;
import ast.traverser.PointerNullConstReplacer;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Replaces pointer dereferences and pointer arithmetic with Pointer objects and null pointer
 * constants with null. Uses the types found by TypeReconstruction.
 */
public class PointerReplacer extends Phase {

	public PointerReplacer( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "replacing pointer accesses";
	}

	@Override
	public boolean process(Application prg) {
		// In the test, *(p + 8) on an integer pointer becomes p.setValue( 2, 5 ), so byte offsets
		// turn into element indexes.
		PointerAccessRemover.process(prg);
		PointerNullConstReplacer.process(prg);
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
