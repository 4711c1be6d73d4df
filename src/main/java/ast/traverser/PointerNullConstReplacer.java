/*
 * Walks the application's whole program with an AstTraverser. Its statement traverser wraps an
 * ExprPointerNullConstReplacer built from the KnowTypes entry taken from the knowledge base.
 */
package ast.traverser;

import cfg.Application;

import knowledge.KnowTypes;

public class PointerNullConstReplacer extends AstTraverser<Void> {

	public static void process(Application app) {
		KnowTypes types = app.getKb().getEntry(KnowTypes.class);
		PointerNullConstReplacer replacer = new PointerNullConstReplacer(types);
		replacer.visit(app.getPrg(), null);
	}
	
	public PointerNullConstReplacer(KnowTypes types) {
		super(new NopAstStatementTraverser<Void>(new ExprPointerNullConstReplacer(types)));
	}
	
}
