/*
 * Runs VariableNameRemover and then the traverser namer over the whole AST program, in that order,
 * and always returns true. The run test expects its output as code in the .18.VariableNamer
 * artefact.
 */
package phases.ast;

import ast.traverser.VariableNameRemover;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Gives every variable a new name.
 */
public class VariableNamer extends Phase {

	public VariableNamer( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "naming variables";
	}

	@Override
	public boolean process(Application prg) {
		VariableNameRemover.process(prg.getPrg());
		// The name is fully qualified because this phase has the same simple name.
		ast.traverser.VariableNamer.process(prg.getPrg());
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
