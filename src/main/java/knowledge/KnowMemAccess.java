/*
 * Reports which memory a statement reads and writes, split into dynamic accesses with an unknown
 * address and static ones with a known base and offset. Only the most recently analyzed statement
 * is cached, so repeated queries about one statement traverse it just once.
 */
package knowledge;

import cfg.statement.Statement;

import java.util.List;

public class KnowMemAccess extends KnowledgeEntry {

	private KnowMemAccessVisitor cache = null;

	// No link to KnowledgeBase needed
	@Override
	public void init(KnowledgeBase base) {
	}

	private void updateCache(Statement s) {
		// The cache is matched by identity, so asking about another statement discards the
		// previous result.
		if (cache == null || cache.getStmt() != s) {
			cache = new KnowMemAccessVisitor();
			cache.visit(s, null);
		}
	}

	public boolean doesDynamicRead(Statement s) {
		updateCache(s);
		return cache.getDynamicRead();
	}

	public boolean doesDynamicWrite(Statement s) {
		updateCache(s);
		return cache.getDynamicWrite();
	}

	public boolean doesRead(Statement s) {
		return doesDynamicRead(s) || !getStaticReads(s).isEmpty();
	}

	public boolean doesWrite(Statement s) {
		return doesDynamicWrite(s) || !getStaticWrites(s).isEmpty();
	}

	public List<MemAccess> getStaticReads(Statement s) {
		updateCache(s);
		return cache.getStaticReads();
	}

	public List<MemAccess> getStaticWrites(Statement s) {
		updateCache(s);
		return cache.getStaticWrites();
	}

}
