/*
 * Linked variable reference; it holds the Variable object itself, not a copy of its name.
 */
package ast.variable;

/**
 * Reference to a declared Variable. The name is always the Variable's current name.
 */
public class VariableRefLinked extends VariableRef {
	private final Variable reference;

	public VariableRefLinked(Variable reference) {
		this.reference = reference;
	}

	public Variable getReference() {
		return reference;
	}

	@Override
	public String getName() {
		// Reads the name on every call, so a later rename, such as one by StmtVariableNamer, shows
		// up here.
		return reference.getName();
	}

	@Override
	public String toString() {
		return getName();
	}
}
