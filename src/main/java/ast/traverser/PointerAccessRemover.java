/*
 * Runs a pointer access removal walk over an application's program, passing the type knowledge
 * from its knowledge base as the parameter to every visit.
 */
package ast.traverser;

import cfg.Application;

import knowledge.KnowTypes;

public class PointerAccessRemover extends AstTraverser<KnowTypes> {

	public PointerAccessRemover() {
		super(new PointerAccessRemoverStmt());
	}

	public static void process(Application prg) {
		KnowTypes kt = prg.getKb().getEntry(KnowTypes.class);
		PointerAccessRemover remover = new PointerAccessRemover();
		remover.visit(prg.getPrg(), kt);
	}

}
