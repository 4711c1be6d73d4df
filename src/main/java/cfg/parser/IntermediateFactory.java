/*
 * Discovers the program's functions breadth-first, starting from the main address. For each queued
 * address, FunctionFactory builds the basic blocks and PrologParser reads the entry block. Each
 * exit block is then checked with EpilogParser, and the frame data is stored on the PrgFunction.
 * Callees found while building are queued. When the queue is empty, every function and the main
 * one are handed to the Application.
 */
package cfg.parser;

import cfg.Application;
import cfg.IrItr;
import cfg.basicblock.BasicBlock;
import cfg.function.PrgFunction;
import cfg.matcher.NoretCallMatcher;

import disassembler.diStorm3.DecomposedInst;
import disassembler.diStorm3.Registers;

import sellera.SelleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class IntermediateFactory
{
	/**
	 * Addresses still to parse; new addresses are appended during parseFunction, so remove(addr)
	 * drops the head entry just handled.
	 */
	private Queue<Long> queue = new LinkedList<Long>();
	private HashMap<Long, PrgFunction> functions = new HashMap<Long, PrgFunction>();
	private ArrayList<DecomposedInst> instructions;
	private SelleRa selleRa;
	private long mainfunc;
	private Application app;


	public IntermediateFactory(long mainfunc, ArrayList<DecomposedInst> instructions, SelleRa selleRa, Application app)
	{
		queue.add(mainfunc);
		this.app = app;
		this.instructions = instructions;
		this.selleRa = selleRa;
		this.mainfunc = mainfunc;
	}


	public void process()
	{
		while (!queue.isEmpty()) {
			long addr = queue.peek();
			PrgFunction func = parseFunction(addr);
			// Out-of-range addresses give null and are not recorded.
			if (func != null) {
				functions.put(addr, func);
			}
			queue.remove(addr);
		}

		app.setFunctions(new ArrayList<PrgFunction>(functions.values()), functions.get(mainfunc));
	}


	private boolean isAddrInRange(long address)
	{
		return address >= instructions.get(0).getAddress()
				&& address <= instructions.get(instructions.size()-1).getAddress();
	}


	private PrgFunction parseFunction(long address)
	{
		if (!isAddrInRange(address))
			return null;

		// Only the main function is built with a return value.
		FunctionFactory factory = new FunctionFactory(address, (address == mainfunc), instructions, selleRa, app);
		factory.process();
		PrgFunction func = new PrgFunction(address, factory.getBbs());

		PrologParser pf = new PrologParser(func.getEntry().getCode());
		func.setPreserves(new LinkedList<>(pf.getStack()));
		// ESP is always counted as preserved, on top of the registers the prolog saved.
		func.getPreserves().add(Registers.ESP);

		for (BasicBlock b: func.getExit()) {
			// check if the basic block ends with a call, that doesn't return
			NoretCallMatcher ncmatch = new NoretCallMatcher();
			ncmatch.parse(new IrItr(b.getCode().getLast()));
			// An exit that ends in a non-returning call needs no epilog.
			if (!ncmatch.hasError() && !ncmatch.doesReturn()) {
				// no epilog to check after a call that doesn't return
				continue;
			}

			EpilogParser ef = new EpilogParser(b.getCode(), pf.getStack(), pf.getStacksize());
			// Every other exit must match the prolog, or parsing stops with an exception.
			if (!ef.isSuccess())
				throw new RuntimeException("Error by parsing epilog: "+b);
		}

		func.setStacksize((int)pf.getStacksize());
		// Four bytes per saved variable, e.g. three pushes give 12.
		func.setBackupSize(pf.getStack().size() * 4);
		func.setUseEbpAsStackAddressing(pf.useEbpAsStackAddressing());

		addFunctions(factory.getFuncAddr());

		return func;
	}


	/**
	 * Adds an address only if it is neither queued nor already parsed.
	 */
	private void addFunctions(Set<Long> addrs)
	{
		for (long addr: addrs)
			if (!queue.contains(addr))
				if (!functions.containsKey(addr))
					queue.add(addr);
	}


}
