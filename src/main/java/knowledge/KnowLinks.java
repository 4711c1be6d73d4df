/*
 * Finds defining statements by running a visitor, built with the owner entry, over the given
 * element.
 */
package knowledge;

import cfg.IrElement;
import cfg.statement.Statement;

import java.util.Set;

/**
 * Use-to-def links: the statements defining the variables that linked references refer to.
 */
public class KnowLinks extends KnowledgeEntry {
	private KnowledgeBase base;

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	/**
	 * Deleted statements inside elem contribute nothing.
	 */
	public Set<Statement> getLinks(IrElement elem) {
		// A new visitor per call, so no result carries into the next call.
		KnowLinksVisitor visitor = new KnowLinksVisitor(base.getEntry(KnowOwner.class));
		visitor.visit(elem, null);
		return visitor.getRes();
	}
}
