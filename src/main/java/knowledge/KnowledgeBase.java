/*
 * Holds the application and one instance per entry class; entries reach each other through
 * getEntry and reach the program through getApp and getPrg.
 */
package knowledge;

import ast.Program;

import cfg.Application;

import java.util.HashMap;

/**
 * Lazily filled cache of knowledge entries, one instance per entry class. clear drops them all,
 * so the next request rebuilds from the current program.
 */
public class KnowledgeBase {
	private HashMap<Class<? extends KnowledgeEntry>, KnowledgeEntry> entries = new HashMap<>();
	private Application app;

	public KnowledgeBase(Application app) {
		this.app = app;
	}

	/**
	 * Creates the entry through its public no-arg constructor. It is cached before init runs, so
	 * an init asking for its own class gets the same instance.
	 */
	public <T extends KnowledgeEntry> T getEntry(Class<T> id) {
		KnowledgeEntry entry = entries.get(id);
		if (entry == null) {
			try {
				// Any failure to construct, such as a missing public no-arg constructor, becomes a
				// RuntimeException naming the class.
				entry = id.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Can not create knowledge entry: " + id, e);
			}
			entries.put(id, entry);
			entry.init(this);
		}
		return id.cast(entry);
	}

	public void clear() {
		// Entries are only dropped from the map; a caller still holding one keeps its old data.
		entries.clear();
	}

	public Application getApp() {
		return app;
	}

	public Program getPrg() {
		return getApp().getPrg();
	}
}
