/*
 * Hands the whole AST program to ExpressionReduction in one call and always returns true. The
 * tests see it turn a negated comparison into its inverse and keep constants wider than 32 bits.
 */
package phases.ast;

import ast.dataflow.ExpressionReduction;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Folds constants, simplifies expressions and removes self assignments and unused declarations.
 */
public class ExprNormalizer extends Phase {

	public ExprNormalizer( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "normalizing expressions";
	}

	@Override
	public boolean process(Application prg) {
		ExpressionReduction.normalize(prg.getPrg());
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
