/*
 * Central state that the translation phases share: the input file, the system and library function
 * tables, a knowledge base, the output Program named UserPrg, the list of program functions and
 * the address of main. The constructor registers the libc functions the input may call. SelleRa,
 * the main address and the function list are supplied later through setters, so before that the
 * getters return null, 0 or an empty list.
 */
package cfg;

import ast.Program;
import ast.type.Type;

import cfg.function.FuncProtParam;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.function.library.LibraryFunctions;
import cfg.function.system.SystemFunctions;

import sellera.SelleRa;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import knowledge.KnowledgeBase;

/**
 * The whole program under translation; every phase works on it.
 */
public class Application {
	private final File file;
	private final SystemFunctions asmfunc;
	private final LibraryFunctions dynlib = new LibraryFunctions();
	private final KnowledgeBase kb;
	private final Program prg = new Program("UserPrg");
	/**
	 * Null until setSelleRa is called.
	 */
	private SelleRa selleRa;
	/**
	 * Zero until setMainAddr is called.
	 */
	private long mainAddr;
	private List<PrgFunction> functions = new ArrayList<PrgFunction>();

	public Application(File file, SystemFunctions asmfunc) {
		this.file = file;
		this.asmfunc = asmfunc;
		// The knowledge base receives this object while the constructor is still running, before
		// the library functions below are registered.
		this.kb = new KnowledgeBase(this);
		// The libc functions the input programs may call.
		addLib("printf", true);
		addLib("puts", true);
		addLib("putchar", true);
		addLib("__isoc99_scanf", true);
		addLib("malloc", true);
		addLib("free", true);
		// exit is registered as not returning, so it gets Void as its return type.
		addLib("exit", false);
	}

	/**
	 * Every library function gets one Generic parameter named arg0, whatever its real arity.
	 * Returning functions such as malloc get a Generic return type, and the others get Void.
	 */
	private void addLib(String name, boolean doesReturn) {
		List<FuncProtParam> param = new ArrayList<FuncProtParam>();
		param.add(new FuncProtParam("arg0", Type.Generic));
		dynlib.addFunction(new LibFunction(name, doesReturn ? Type.Generic : Type.Void, param, doesReturn));
	}

	public File getFile() {
		return file;
	}

	public SelleRa getSelleRa() {
		return selleRa;
	}

	public void setSelleRa(SelleRa selleRa) {
		this.selleRa = selleRa;
	}

	public long getMainAddr() {
		return mainAddr;
	}

	public void setMainAddr(long mainAddr) {
		this.mainAddr = mainAddr;
	}

	/**
	 * Keeps the given list. main (may be null) is not stored; getMainAddr identifies it.
	 */
	public void setFunctions(List<PrgFunction> functions, PrgFunction main) {
		// Replaces the list by reference, so the caller's list becomes the one the phases read and
		// extend.
		this.functions = functions;
	}

	/**
	 * The list itself, so phases may add generated functions.
	 */
	public List<PrgFunction> getFunctions() {
		return functions;
	}

	public KnowledgeBase getKb() {
		return kb;
	}

	public Program getPrg() {
		return prg;
	}

	public SystemFunctions getAsmfunc() {
		return asmfunc;
	}

	public LibraryFunctions getDynlib() {
		return dynlib;
	}
}
