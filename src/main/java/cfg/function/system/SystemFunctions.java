/*
 * Holds one static SysFunction per built-in operation, created when the class loads, with its
 * name, return type and parameter prototype. IR code refers to these fields directly, and matchers
 * recognise an operation by comparing a callee with a field using ==. A new instance with the same
 * name would therefore never match. getAll gathers all of them for callers that need the full set.
 */
package cfg.function.system;

import ast.type.Type;

import cfg.function.FuncProtParam;
import cfg.function.SysFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The system functions: instructions modelled as calls and the functions of the generated support
 * library. Each one is a single object, compared by identity.
 */
public class SystemFunctions
{
	public static final SysFunction push = create("push", Type.Void, new FuncProtParam("value", Type.Generic));
	public static final SysFunction pop = create("pop", Type.Generic);
	public static final SysFunction castInt64 = create("castInt64", Type.Generic, new FuncProtParam("value", Type.Integer));
	public static final SysFunction halt = create("halt", Type.Void);
	public static final SysFunction funcMemcpy = create("memcpy", Type.Void, new FuncProtParam("dst", Type.Pointer),
			new FuncProtParam("src", Type.Pointer), new FuncProtParam("size", Type.Integer),
			new FuncProtParam("direction", Type.Generic));
	public static final SysFunction ptrNew = create("ptrNew", Type.Pointer, new FuncProtParam("size", Type.Integer));
	public static final SysFunction ptrDestroy = create("ptrDestroy", Type.Void, new FuncProtParam("ptr", Type.Pointer));
	public static final SysFunction readInt = create("readInt", Type.Integer);
	public static final SysFunction writeInt = create("writeInt", Type.Void, new FuncProtParam("value", Type.Integer));
	public static final SysFunction writeStr = create("writeStr", Type.Void, new FuncProtParam("string", Type.String));
	public static final SysFunction writeNl = create("writeNl", Type.Void);

	/**
	 * The varargs let each field spell out its parameters inline. Copying Arrays.asList into an
	 * ArrayList gives a growable list, since the fixed-size view rejects add and remove.
	 */
	private static SysFunction create(String name, Type returnType, FuncProtParam... param)
	{
		return new SysFunction(name, returnType, new ArrayList<FuncProtParam>(Arrays.asList(param)));
	}

	/**
	 * A new list of all system functions.
	 */
	public Collection<SysFunction> getAll()
	{
		// Follows the declaration order of the fields; a new function has to be added both as a
		// field and here to appear in the list.
		return new ArrayList<SysFunction>(Arrays.asList(push, pop, castInt64, halt, funcMemcpy, ptrNew, ptrDestroy,
				readInt, writeInt, writeStr, writeNl));
	}
}
