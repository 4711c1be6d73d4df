/*
 * Assignment statement. The destination is typed as any Expression, so it is not limited to a
 * variable reference and can, for example, be a pointer dereference.
 */
package ast.statement;

import ast.expression.Expression;

/**
 * Assignment of the source to the destination.
 */
public class AssignmentStmt extends Statement {
	private Expression destination;
	private Expression source;

	public AssignmentStmt(Expression destination, Expression source) {
		this.destination = destination;
		this.source = source;
	}

	public Expression getDestination() {
		return destination;
	}

	public void setDestination(Expression destination) {
		this.destination = destination;
	}

	public Expression getSource() {
		return source;
	}

	public void setSource(Expression source) {
		this.source = source;
	}

	@Override
	public String toString() {
		// Printed as destination := source, e.g. x := (x Add 1).
		return destination + " := " + source;
	}
}
