/*
 * Holds one shared Function object for each pointer helper and console I/O helper that translated
 * code can call, created once when the class loads. Each LibFunc stores only the name, return type
 * and parameter list it is given, and returns them unchanged. getName and toString both return the
 * name as written, so the I/O helpers print with their IoSupport prefix and the pointer helpers
 * print without one.
 */
package ast;

import ast.type.Type;
import ast.variable.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Functions of the generated support classes (Pointer, IoSupport). Call sites compare them by
 * identity; the parameter Variables are shared by all calls.
 */
public final class LibFuncs {
	/**
	 * Each pointer helper after ptrNew takes the pointer first; the accessors and ptrCopy also
	 * take an Integer displacement. ptrCopy yields a Pointer, ptrGetValue yields an Integer and
	 * ptrSetValue takes the Integer to store.
	 */
	public static final Function ptrNew = new LibFunc("ptrNew", Type.Pointer,
			new Variable("size", Type.Integer));
	public static final Function ptrCopy = new LibFunc("ptrCopy", Type.Pointer,
			new Variable("ptr", Type.Pointer), new Variable("displacement", Type.Integer));
	public static final Function ptrDestroy = new LibFunc("ptrDestroy", Type.Void,
			new Variable("ptr", Type.Pointer));
	public static final Function ptrGetValue = new LibFunc("ptrGetValue", Type.Integer,
			new Variable("ptr", Type.Pointer), new Variable("displacement", Type.Integer));
	public static final Function ptrSetValue = new LibFunc("ptrSetValue", Type.Void,
			new Variable("ptr", Type.Pointer), new Variable("displacement", Type.Integer),
			new Variable("value", Type.Integer));

	public static final Function writeInt = new LibFunc("IoSupport.writeInt", Type.Void,
			new Variable("value", Type.Integer));
	public static final Function writeStr = new LibFunc("IoSupport.writeStr", Type.Void,
			new Variable("string", Type.String));
	/**
	 * writeNl and readInt pass no Variables, so their parameter lists are empty.
	 */
	public static final Function writeNl = new LibFunc("IoSupport.writeNl", Type.Void);
	public static final Function readInt = new LibFunc("IoSupport.readInt", Type.Integer);

	/**
	 * Private, so no instances exist and only the static fields are used.
	 */
	private LibFuncs() {
	}

	/**
	 * A library function with fixed name, return type and parameters.
	 */
	private static final class LibFunc extends Function {
		private final String name;
		private final Type returnType;
		private final List<Variable> param;

		LibFunc(String name, Type returnType, Variable... param) {
			this.name = name;
			this.returnType = returnType;
			// The varargs array is copied into an ArrayList, so the list can grow and is not
			// backed by the array; getParam hands out this same list.
			this.param = new ArrayList<Variable>(Arrays.asList(param));
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Type getReturnType() {
			return returnType;
		}

		@Override
		public List<Variable> getParam() {
			return param;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
