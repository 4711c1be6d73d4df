/*
 * Variable reference by name only; the name is fixed after construction.
 */
package ast.variable;

/**
 * Reference to a variable by name only, before linking.
 */
public class VariableRefUnlinked extends VariableRef {
	private final String name;

	public VariableRefUnlinked(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Printed in single quotes, e.g. 'x', which sets it apart from a linked reference that
		// prints the bare name.
		return "'" + name + "'";
	}
}
