/*
 * Answers address lookups from a hash map filled from the application's function list.
 */
package knowledge;

import cfg.function.PrgFunction;

import java.util.HashMap;

/**
 * Finds program functions by their start address. The index is rebuilt on a miss.
 */
public class KnowFuncByAddr extends KnowledgeEntry {
	private HashMap<Long, PrgFunction> funcs = new HashMap<>();
	private KnowledgeBase base;

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	private void rebuild() {
		funcs = new HashMap<>();
		for (PrgFunction func : base.getApp().getFunctions())
			funcs.put(func.getAddr(), func);
	}

	/**
	 * @return null if no function starts at addr
	 */
	public PrgFunction findFunction(long addr) {
		// A miss rebuilds the map once from the current functions. If the address is still absent
		// the result is null, and each such lookup rescans all functions.
		if (!funcs.containsKey(addr))
			rebuild();
		return funcs.get(addr);
	}
}
