/*
 * Runs both passes over the whole program and always returns true. The order matters, since a
 * reference can only be linked to a declaration the inserter has already added.
 */
package phases.ast;

import ast.traverser.VariableInserter;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Declares every variable that is used but not defined, then links the references to the
 * declarations.
 */
public class VariableLinker extends Phase {

	public VariableLinker( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "linking variables";
	}

	@Override
	public boolean process(Application prg) {
		VariableInserter.process(prg.getPrg());
		// The name is fully qualified because this phase has the same simple name.
		ast.traverser.VariableLinker.process(prg.getPrg());
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
