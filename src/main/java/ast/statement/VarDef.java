/*
 * Statement that introduces one Variable; the Variable object itself serves as the declaration.
 */
package ast.statement;

import ast.variable.Variable;

/**
 * Declaration of a variable.
 */
public class VarDef extends Statement {
	private Variable variable;

	public VarDef(Variable variable) {
		this.variable = variable;
	}

	public Variable getVariable() {
		return variable;
	}

	public void setVariable(Variable variable) {
		this.variable = variable;
	}

	@Override
	public String toString() {
		// Printed as def followed by the variable's current name.
		return "def " + variable;
	}
}
