/*
 * Mutable function node of the translated program. Unlike a library function, its body, name and
 * return type can all be changed after construction, so later passes can rewrite the function in
 * place.
 */
package ast;

import ast.statement.Statement;
import ast.type.Type;
import ast.variable.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * A function of the translated program: name, return type, parameters and body.
 */
public class PrgFunc extends Function {
	private Statement body;
	private String name;
	private Type returnType;
	/**
	 * Starts empty, and the constructor takes no parameters, so callers add them through the list
	 * that getParam returns.
	 */
	private List<Variable> param = new ArrayList<Variable>();

	/**
	 * The body, name and return type given here can each be replaced later through their setters.
	 */
	public PrgFunc(Statement body, String name, Type returnType) {
		this.body = body;
		this.name = name;
		this.returnType = returnType;
	}

	public Statement getBody() {
		return body;
	}

	public void setBody(Statement body) {
		this.body = body;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Type getReturnType() {
		return returnType;
	}

	public void setReturnType(Type returnType) {
		this.returnType = returnType;
	}

	/**
	 * Returns the stored list itself; traversers replace its elements in place.
	 */
	@Override
	public List<Variable> getParam() {
		return param;
	}

	@Override
	public String toString() {
		return name;
	}
}
