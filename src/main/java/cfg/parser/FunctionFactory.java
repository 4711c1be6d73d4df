package cfg.parser;

import cfg.Application;
import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.expression.CallExpr;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprUnlinked;
import cfg.function.Function;
import cfg.function.LibFunction;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.Statement;
import cfg.variable.VariableName;

import disassembler.diStorm3.DecomposedInst;
import disassembler.diStorm3.OpcodeEnum;
import disassembler.diStorm3.Registers;

import sellera.SelleRa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import util.NumPrint;
import util.SymbolIndexStream;

/**
 * Builds the basic blocks of one function with a worklist that starts at startAddr. It also
 * collects the targets of unlinked calls as further functions to parse.
 */
public class FunctionFactory
{
	private Queue<Long> queue = new LinkedList<Long>();
	private HashMap<Long, BasicBlock> bbs = new HashMap<Long, BasicBlock>();
	private ArrayList<DecomposedInst> instructions;
	private Set<Long> funcAddr = new HashSet<Long>();
	private int number = 0;
	private SelleRa selleRa;
	private VariableName retvar;
	private Application app;


	public FunctionFactory(long startAddr, boolean hasReturnValue, ArrayList<DecomposedInst> instructions, SelleRa selleRa, Application app)
	{
		queue.add(startAddr);
		this.app = app;
		this.instructions = instructions;
		this.selleRa = selleRa;

		// declaring the return variable
		if (hasReturnValue)
			retvar = Registers.EAX;
		else
			retvar = null;
	}


	private boolean isAddrInRange(long address)
	{
		// Assumes a non-empty list sorted by address. An address inside this range may still fall
		// between instructions, and getIndexOf then throws.
		return address >= instructions.get(0).getAddress()
				&& address <= instructions.get(instructions.size()-1).getAddress();
	}


	public void process()
	{
		while (!queue.isEmpty()) {
			long addr = queue.peek();
			parseBb(addr);
			// parseBb may queue new addresses, so the head is removed only after it has been
			// parsed.
			queue.remove(addr);
		}
	}


	public Set<Long> getFuncAddr()
	{
		return funcAddr;
	}


	public Collection<BasicBlock> getBbs()
	{
		return bbs.values();
	}


	private void parseBb(long address)
	{
		// check, if this bb was already parsed
		if (isInParsedBbs(address))
			return;

		// address to int
		int startindex = getIndexOf(address);

		// declare new basic block
		BasicBlock bb = new BasicBlock(address);

		// find all code in this bb
		OpParserImpl parser = new OpParserImpl(number, new SymbolIndexStream<DecomposedInst>(instructions, startindex), selleRa, retvar, app);
		parser.parse();

		while (parser.hasMore()) {
			Statement stmt = parser.consume();
			bb.addCode(stmt);

			OpcodeEnum opcode = stmt.getOriginal().getOpcode();
			if (opcode.isEndOfBb()) {
				// end of this bb
				if (opcode.isJump()) {
					for (long dst: ((JumpStmt)stmt).getJmpDst())
						addBb(dst);
				}

				// The fall-through of a conditional jump is the next instruction, which starts
				// another block.
				if (opcode.isConditionalJump())
					addBb(parser.peek().getOriginal().getAddress());

				bbs.put(address, bb);
				// The parser's counter is kept so the next block's parser continues from where
				// this one stopped.
				this.number = parser.getNumber();
				return;
			}

			if (opcode.isCall()) {
				CallExpr expr = (CallExpr)(((AssignmentStmt)stmt).getSource());
				switch (expr.getIrType()) {
					case CallExprLinked:
						Function func = ((CallExprLinked)expr).getFunc();
						// A call to a library function that never returns ends the block with no
						// successor.
						if ((func.getIrType() == IrType.FuncLibrary))
							if (!((LibFunction)func).doesReturn()) {
								// end of bb
								bbs.put(address, bb);
								this.number = parser.getNumber();
								return;
							}
						break;
					case CallExprUnlinked:
						funcAddr.add(((CallExprUnlinked)expr).getAddr());
						break;
					case CallExprPointer:
						// TODO: pointer to function pointer...
						break;
					default:
						throw new RuntimeException("Unknown call: "+expr.getIrType());
				}
			}

			// check if next address is in list of found bbs
			// if yes, add jmp to this bb
			if (parser.hasMore()) {
				long addr = parser.peek().getOriginal().getAddress();
				// Running into the start of a parsed block ends this block with an explicit jump,
				// so blocks never overlap.
				if (bbs.containsKey(addr)) {
					bb.addCode(new JumpStmt(addr));
					bbs.put(address, bb);
					this.number = parser.getNumber();
					return;
				}
			}
		}

		// the end of instructions have been reached. should never happen!
		throw new RuntimeException("premature end of instruction stream");
	}


	/**
	 * Adds an address to the to-be-parsed bbs,
	 * if address not in range or already added => quit
	 * if address is already in parsed bbs => quit
	 * if all other checks succeeded => mark as to-be-parsed bb
	 */
	private void addBb(long address)
	{
		if (!isAddrInRange(address))
			return;

		// Checking the queue first keeps each address queued at most once.
		if (queue.contains(address))
			return;

		if (!isInParsedBbs(address)) {
			queue.add(address);
		}
	}


	/**
	 * Iterates over the parsed bbs, to find if this address
	 * was already parsed
	 */
	private boolean isInParsedBbs(long address)
	{
		for (BasicBlock bb: bbs.values()) {
			if ((address >= bb.getFirstAddr()) && (address <= bb.getLastAddr())) {
				// address is already parsed, but not in map, so we have to split the block
				BasicBlock newBb = BasicBlock.splitAtAddr(bb, address);
				if (newBb != null) {
					bbs.put(address, newBb);
				}
				return true;
			}
		}
		return false;
	}


	private int getIndexOf(long address)
	{
		if (!isAddrInRange(address))
			throw new RuntimeException("Address out of bounds: "+NumPrint.toString(address));

		// binary search over the half-open range [imin, imax)
		int imin = 0;
		int imax = instructions.size();
		while (imin < imax) {
			// Example: for addresses 0x10, 0x12, 0x15, searching 0x12 gives imid 1 on the first
			// step and returns it.
			int imid = (imin+imax)/2;
			if (address < instructions.get(imid).getAddress()) {
				imax = imid;
			} else if (address > instructions.get(imid).getAddress()) {
				imin = imid + 1;
			} else {
				return imid;
			}
		}

		throw new RuntimeException("Address not found in instructions");
	}

}
