/*
 * Base type for knowledge entries; init receives the knowledge base an entry may query.
 */
package knowledge;

public abstract class KnowledgeEntry {

	public abstract void init(KnowledgeBase base);

}
