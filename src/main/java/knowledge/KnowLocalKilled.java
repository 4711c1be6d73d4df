/*
 * Answers which variables a single function writes itself, without following its calls. Program
 * functions use a lazily built table filled by KnowLocalKilledVisitor over all application
 * functions. Library functions get a fixed set of flags and scratch registers, and system
 * functions get an empty set.
 */
package knowledge;

import cfg.Flags;
import cfg.function.Function;
import cfg.variable.VariableName;

import disassembler.diStorm3.Registers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Knows all local variables killed by a function
 * 
 */
public class KnowLocalKilled extends KnowledgeEntry {

	private HashMap<Function, Set<VariableName>> killed;
	private KnowledgeBase base;

	public KnowLocalKilled() {
		killed = new HashMap<>();
	}

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	/**
	 * The whole table is replaced, so functions added since the last build are picked up on the
	 * next miss.
	 */
	private void rebuild() {
		killed = new HashMap<>();
		new KnowLocalKilledVisitor(killed).visit(base.getApp().getFunctions(),
				null);
	}

	public Set<VariableName> getKills(Function func) {
		switch (func.getIrType()) {
		case FuncLibrary:
			return libKilled();
		case FuncProgram:
			// A miss triggers one full rebuild; a function still absent afterwards is not among
			// the application's functions, and an exception is raised.
			if (!killed.containsKey(func))
				rebuild();

			if (!killed.containsKey(func))
				throw new RuntimeException("Can not find function: " + func);

			return killed.get(func);
		case FuncSystem:
			// FIXME Do not handle system functions
			return new HashSet<>();
		}

		// Reached only for IR types outside the three handled cases.
		throw new RuntimeException(
				"Not yet handled function type: " + func.getIrType());
	}

	/**
	 * A new set is built on every call, holding every Flags value, EAX, ECX, EDX, the eight FPU
	 * stack registers, and eight each of the XMM and YMM registers; callers may modify it freely.
	 */
	private Set<VariableName> libKilled() {
		HashSet<VariableName> ret = new HashSet<>();
		for (Flags f : Flags.values())
			ret.add(f);

		// All libcall scratches the eax register
		ret.add(Registers.EAX);
		ret.add(Registers.ECX);
		ret.add(Registers.EDX);

		// And the FPU registers
		ret.add(Registers.ST0);
		ret.add(Registers.ST1);
		ret.add(Registers.ST2);
		ret.add(Registers.ST3);
		ret.add(Registers.ST4);
		ret.add(Registers.ST5);
		ret.add(Registers.ST6);
		ret.add(Registers.ST7);
		
		ret.add(Registers.XMM0);
		ret.add(Registers.XMM1);
		ret.add(Registers.XMM2);
		ret.add(Registers.XMM3);
		ret.add(Registers.XMM4);
		ret.add(Registers.XMM5);
		ret.add(Registers.XMM6);
		ret.add(Registers.XMM7);

		ret.add(Registers.YMM0);
		ret.add(Registers.YMM1);
		ret.add(Registers.YMM2);
		ret.add(Registers.YMM3);
		ret.add(Registers.YMM4);
		ret.add(Registers.YMM5);
		ret.add(Registers.YMM6);
		ret.add(Registers.YMM7);
		return ret;
	}

}
