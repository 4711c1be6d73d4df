/*
 * Holds library functions and looks them up by name with a linear search. A lookup through
 * getFunction throws when the name is absent.
 */
package cfg.function.library;

import cfg.function.LibFunction;

import java.util.HashSet;

public class LibraryFunctions {

	private HashSet<LibFunction> functions = new HashSet<LibFunction>();
	
	/**
	 * Returns the first function whose name matches, or null if none does.
	 */
	protected LibFunction find(String name) {
		for(LibFunction func : functions) {
			if(func.getName().equals(name)) {
				return func;
			}
		}
		return null;
	}
	
	public void addFunction(LibFunction function) {
		// The duplicate-name check runs only when assertions are enabled.
		assert(find(function.getName()) == null);
		functions.add(function);
	}
	
	public LibFunction getFunction(String name) {
		LibFunction ret = find(name);
		if (ret == null) {
			throw new RuntimeException("Library function not found: " + name);
		}
		return ret;
	}

	/**
	 * DO NOT CHANGE THE RETURNED DATA
	 */
	public HashSet<LibFunction> getFunctions() {
		return functions;
	}
}
