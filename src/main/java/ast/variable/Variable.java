/*
 * Declared variable with a name and type that can be changed, a fixed size, and a unique creation
 * number. The number, taken from a static counter, drives both hashCode and compareTo. This keeps
 * sorted collections and hash tables of Variables stable from one run to the next.
 */
package ast.variable;

import ast.Ast;
import ast.type.Type;

/**
 * A declared variable (parameter or local). Equality is identity; hashCode and the order are a
 * creation number, so hashes never collide and iteration is deterministic.
 */
public class Variable implements Ast, Comparable<Variable> {
	/**
	 * Static counter shared by all instances, so ids grow in creation order across the whole run.
	 */
	private static int nextId = 0;

	private final int id;
	private String name;
	private Type type;
	private int size;

	public Variable(String name, Type type) {
		// Scalars get size 1.
		this(name, type, 1);
	}

	public Variable(String name, Type type, int size) {
		// Post-increment: the first Variable gets id 0 and the counter moves on to 1.
		this.id = nextId++;
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Number of elements; 1 for a scalar.
	 */
	public int getSize() {
		return size;
	}

	@Override
	public int hashCode() {
		// Ids are unique per instance, so hashes never collide. equals is inherited, so two
		// Variables with the same name stay distinct.
		return id;
	}

	@Override
	public int compareTo(Variable o) {
		// Orders by creation, not by name, e.g. a Variable with id 2 sorts before one with id 7.
		// Integer.compare avoids the overflow that subtracting ids could cause.
		return Integer.compare(id, o.id);
	}

	@Override
	public String toString() {
		return name;
	}
}
