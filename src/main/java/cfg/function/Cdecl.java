package cfg.function;

import cfg.Flags;
import cfg.variable.VariableName;

import disassembler.diStorm3.Registers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains constant information about the calling convention _cdecl in the x86
 * architecture.
 */
public class Cdecl
{
	/**
	 * Callee-saved registers. A new set is built on each call, so callers may modify it.
	 */
	public static HashSet<VariableName> getPreserves()
	{
		HashSet<VariableName> set = new HashSet<VariableName>();
		set.add(Registers.EBX);
		set.add(Registers.ESI);
		set.add(Registers.EDI);
		set.add(Registers.EBP);
		set.add(Registers.ESP);
		return set;
	}
	/**
	 * Everything a call may change: all registers and all flags except the preserved ones.
	 */
	public static Set<VariableName> getKilled()
	{
		HashSet<VariableName> set = new HashSet<VariableName>();
		for (Registers i : Registers.values())
			set.add(i);
		for (Flags f : Flags.values())
			set.add(f);
		set.removeAll(getPreserves());
		return set;
	}

	/**
	 * Returns variables (registers) in which values can be returned to the
	 * caller, ordered by priority.
	 * 
	 * @return Variables (registers) for return values.
	 */
	public static List<VariableName> getReturns()
	{
		/*
		 * EAX is the register with the highest priority.
		 */
		ArrayList<VariableName> list = new ArrayList<VariableName>();
		list.add(Registers.EAX);
		list.add(Registers.EDX);
		// ST0 carries floating-point results.
		list.add(Registers.ST0);
		return list;
	}
}
