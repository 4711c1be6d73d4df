/*
 * Turns a stream of decoded x86 instructions into statements, one instruction per statement, and
 * is itself a stream of those statements. parse() reads the opcode of the next instruction,
 * consumes it and passes it to the abstract handler for that opcode, which a subclass supplies.
 * The result is kept in next for peek, consume and hasMore, and the counter number goes up once
 * per statement built. The constructor does not parse, so parse() must run once before the first
 * peek or hasMore; until then next is null and hasMore is false. The static and protected helpers
 * build the flag and operand expressions that handlers share.
 */
package cfg.parser;

import cfg.Flags;
import cfg.IntConstant;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.VariableRef;
import cfg.expression.VariableRefUnlinked;
import cfg.statement.Statement;
import cfg.variable.GlobalVariable;
import cfg.variable.SsaVariable;
import cfg.variable.VariablePtrDeref;

import disassembler.diStorm3.DecomposedInst;
import disassembler.diStorm3.OpcodeEnum;
import disassembler.diStorm3.Operand;
import disassembler.diStorm3.Registers;

import sellera.SelleRa;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import util.NumPrint;
import util.SymbolStream;

/**
 * Consumes operations and converts them to statements.
 * 
 */
public abstract class OperationParser implements SymbolStream<Statement> {
	/**
	 * Source of instructions; each successful parse() takes exactly one instruction from it.
	 */
	protected SymbolStream<DecomposedInst> stream;
	/**
	 * One-statement lookahead; null marks the end of input, which is how hasMore detects it.
	 */
	Statement next;
	/**
	 * Statement counter used as the SSA index of flag definitions; it starts at the constructor's
	 * value.
	 */
	private int number;
	protected SelleRa selleRa;

	/**
	 * Only stores its arguments; nothing is read from the stream until parse() is called.
	 */
	public OperationParser(int number, SymbolStream<DecomposedInst> stream, SelleRa selleRa) {
		this.number = number;
		this.stream = stream;
		this.selleRa = selleRa;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * On an empty stream, next becomes null and the counter is left unchanged, which ends
	 * iteration.
	 */
	public void parse() {
		if (!stream.hasMore()) {
			next = null;
			return;
		}
		// The opcode is read with peek, so an unsupported instruction stays unconsumed when the
		// default branch reports it.
		switch (stream.peek().getOpcode()) {
		case ADD:
			next = parseAdd(stream.consume());
			break;
		case ADC:
			next = parseAdc(stream.consume());
			break;
		case SUB:
			next = parseSub(stream.consume());
			break;
		case SBB:
			next = parseSbb(stream.consume());
			break;
		case NEG:
			next = parseNeg(stream.consume());
			break;
		case INC:
			next = parseInc(stream.consume());
			break;
		case DEC:
			next = parseDec(stream.consume());
			break;
		case SAL:
			next = parseSal(stream.consume());
			break;
		case SHL:
			next = parseShl(stream.consume());
			break;
		case SAR:
			next = parseSar(stream.consume());
			break;
		case SHR:
			next = parseShr(stream.consume());
			break;
		// Signed and unsigned forms share one handler, which gets the whole instruction and can
		// tell them apart by its opcode; DIV and IDIV below work the same way.
		case IMUL:
			next = parseXmul(stream.consume());
			break;
		case MUL:
			next = parseXmul(stream.consume());
			break;
		case IDIV:
			next = parseXdiv(stream.consume());
			break;
		case DIV:
			next = parseXdiv(stream.consume());
			break;
		case AND:
			next = parseAnd(stream.consume());
			break;
		case OR:
			next = parseOr(stream.consume());
			break;
		case XOR:
			next = parseXor(stream.consume());
			break;
		case NOT:
			next = parseNot(stream.consume());
			break;
		case CDQ:
			next = parseCdq(stream.consume());
			break;
		case MOV:
			next = parseMov(stream.consume());
			break;
		case TEST:
			next = parseTest(stream.consume());
			break;
		case CMP:
			next = parseCmp(stream.consume());
			break;
		case LEA:
			next = parseLea(stream.consume());
			break;
		case PUSH:
			next = parsePush(stream.consume());
			break;
		case POP:
			next = parsePop(stream.consume());
			break;
		case MOVSX:
			next = parseMovsx(stream.consume());
			break;
		case MOVZX:
			next = parseMovzx(stream.consume());
			break;
		case MOVSD:
			next = parseMovsd(stream.consume());
			break;
		case MOVS:
			next = parseMovs(stream.consume());
			break;
		// Every conditional move variant goes to the single parseCmovx handler.
		case CMOVA:
			next = parseCmovx(stream.consume());
			break;
		case CMOVAE:
			next = parseCmovx(stream.consume());
			break;
		case CMOVB:
			next = parseCmovx(stream.consume());
			break;
		case CMOVBE:
			next = parseCmovx(stream.consume());
			break;
		case CMOVZ:
			next = parseCmovx(stream.consume());
			break;
		case CMOVG:
			next = parseCmovx(stream.consume());
			break;
		case CMOVGE:
			next = parseCmovx(stream.consume());
			break;
		case CMOVL:
			next = parseCmovx(stream.consume());
			break;
		case CMOVLE:
			next = parseCmovx(stream.consume());
			break;
		case CMOVNZ:
			next = parseCmovx(stream.consume());
			break;
		case CMOVNO:
			next = parseCmovx(stream.consume());
			break;
		case CMOVNS:
			next = parseCmovx(stream.consume());
			break;
		case CMOVNP:
			next = parseCmovx(stream.consume());
			break;
		case CMOVO:
			next = parseCmovx(stream.consume());
			break;
		case CMOVP:
			next = parseCmovx(stream.consume());
			break;
		case CMOVS:
			next = parseCmovx(stream.consume());
			break;
		case LEAVE:
			next = parseLeave(stream.consume());
			break;
		case NOP:
			next = parseNop(stream.consume());
			break;
		case RET:
			next = parseRet(stream.consume());
			break;
		case HLT:
			next = parseHlt(stream.consume());
			break;
		case CALL:
			next = parseCall(stream.consume());
			break;
		case JMP:
			next = parseJmp(stream.consume());
			break;
		// Every conditional jump variant goes to parseCondJmp, which can read the condition from
		// the instruction's opcode.
		case JA:
			next = parseCondJmp(stream.consume());
			break;
		case JAE:
			next = parseCondJmp(stream.consume());
			break;
		case JB:
			next = parseCondJmp(stream.consume());
			break;
		case JBE:
			next = parseCondJmp(stream.consume());
			break;
		case JZ:
			next = parseCondJmp(stream.consume());
			break;
		case JG:
			next = parseCondJmp(stream.consume());
			break;
		case JGE:
			next = parseCondJmp(stream.consume());
			break;
		case JL:
			next = parseCondJmp(stream.consume());
			break;
		case JLE:
			next = parseCondJmp(stream.consume());
			break;
		case JNZ:
			next = parseCondJmp(stream.consume());
			break;
		case JNO:
			next = parseCondJmp(stream.consume());
			break;
		case JNS:
			next = parseCondJmp(stream.consume());
			break;
		case JNP:
			next = parseCondJmp(stream.consume());
			break;
		case JO:
			next = parseCondJmp(stream.consume());
			break;
		case JP:
			next = parseCondJmp(stream.consume());
			break;
		case JS:
			next = parseCondJmp(stream.consume());
			break;
		// Every SETcc variant goes to parseSetX.
		case SETA:
			next = parseSetX(stream.consume());
			break;
		case SETAE:
			next = parseSetX(stream.consume());
			break;
		case SETB:
			next = parseSetX(stream.consume());
			break;
		case SETBE:
			next = parseSetX(stream.consume());
			break;
		case SETZ:
			next = parseSetX(stream.consume());
			break;
		case SETG:
			next = parseSetX(stream.consume());
			break;
		case SETGE:
			next = parseSetX(stream.consume());
			break;
		case SETL:
			next = parseSetX(stream.consume());
			break;
		case SETLE:
			next = parseSetX(stream.consume());
			break;
		case SETNZ:
			next = parseSetX(stream.consume());
			break;
		case SETNO:
			next = parseSetX(stream.consume());
			break;
		case SETNS:
			next = parseSetX(stream.consume());
			break;
		case SETNP:
			next = parseSetX(stream.consume());
			break;
		case SETO:
			next = parseSetX(stream.consume());
			break;
		case SETP:
			next = parseSetX(stream.consume());
			break;
		case SETS:
			next = parseSetX(stream.consume());
			break;
		default:
			// The instruction is peeked again only to report it with its address; next keeps the
			// previous statement.
			DecomposedInst inst = stream.peek();
			throw new RuntimeException("Opcode not yet supported: " + inst + " at " + NumPrint.toString(inst.getAddress()));
		}
		// The counter rises only after a handler returns, so getNumber() inside a handler gives
		// the current statement's number. For example, if the counter starts at 5, parseAdd sees 5
		// and the counter is 6 afterwards.
		number++;
	}

	protected abstract Statement parseMov(DecomposedInst operation);

	protected abstract Statement parseMovsx(DecomposedInst operation);

	protected abstract Statement parseMovzx(DecomposedInst operation);

	protected abstract Statement parseTest(DecomposedInst operation);

	protected abstract Statement parseCmp(DecomposedInst operation);

	protected abstract Statement parseAnd(DecomposedInst operation);

	protected abstract Statement parseOr(DecomposedInst operation);

	protected abstract Statement parseXor(DecomposedInst operation);

	protected abstract Statement parseNot(DecomposedInst operation);

	protected abstract Statement parseAdd(DecomposedInst operation);

	protected abstract Statement parseAdc(DecomposedInst operation);

	protected abstract Statement parseSub(DecomposedInst operation);

	protected abstract Statement parseSbb(DecomposedInst operation);

	protected abstract Statement parseSar(DecomposedInst operation);

	protected abstract Statement parseShr(DecomposedInst operation);

	protected abstract Statement parseSal(DecomposedInst operation);

	protected abstract Statement parseShl(DecomposedInst operation);

	protected abstract Statement parseLea(DecomposedInst operation);

	protected abstract Statement parsePush(DecomposedInst operation);

	protected abstract Statement parsePop(DecomposedInst operation);

	protected abstract Statement parseLeave(DecomposedInst operation);

	protected abstract Statement parseNop(DecomposedInst operation);

	protected abstract Statement parseRet(DecomposedInst operation);

	protected abstract Statement parseHlt(DecomposedInst operation);

	protected abstract Statement parseCondJmp(DecomposedInst operation);

	protected abstract Statement parseCall(DecomposedInst operation);

	protected abstract Statement parseNeg(DecomposedInst operation);

	protected abstract Statement parseInc(DecomposedInst operation);

	protected abstract Statement parseDec(DecomposedInst operation);

	protected abstract Statement parseJmp(DecomposedInst operation);

	protected abstract Statement parseXmul(DecomposedInst operation);

	protected abstract Statement parseXdiv(DecomposedInst operation);

	protected abstract Statement parseCdq(DecomposedInst operation);

	protected abstract Statement parseSetX(DecomposedInst operation);

	protected abstract Statement parseCmovx(DecomposedInst operation);

	protected abstract Statement parseMovsd(DecomposedInst operation);

	protected abstract Statement parseMovs(DecomposedInst operation);

	/**
	 * Builds a new SSA version, indexed by the current statement number, for each flag the opcode
	 * writes, in Flags.values() order; if the opcode writes no flags, the list is empty.
	 */
	protected List<SsaVariable> createDefFlagVariables(OpcodeEnum oe) {
		List list = new LinkedList();
		for (Flags flags : Flags.values())
			if (oe.defFlag(flags))
				list.add(new SsaVariable(flags, getNumber()));

		return list;
	}

	/**
	 * Builds an unlinked reference, with no SSA version, for each flag the opcode reads, in
	 * Flags.values() order.
	 */
	protected Collection<VariableRef> createUsedFlagsVariables(OpcodeEnum oe) {
		List list = new LinkedList();
		for (Flags flags : Flags.values())
			if (oe.useFlag(flags))
				list.add(new VariableRefUnlinked(flags));

		return list;
	}

	/**
	 * Maps a decoded operand to an expression by its type: a register, a global at a fixed
	 * displacement, an immediate, a memory dereference, or a pc-relative constant. Unknown types
	 * throw.
	 */
	public static Expression parseOperand(Operand operand, DecomposedInst inst) {
		switch (operand.getType()) {
		case Reg:
			return new VariableRefUnlinked(Registers.getRegisterByIndex(operand.getIndex()));
		case Disp:
			// A displacement-only operand becomes a global variable at that displacement, tagged
			// with the register that getDisplacementReg derives from the operand index.
			return new GlobalVariable(Registers.getDisplacementReg(operand.getIndex()), inst.mDisp.getDisplacement());
		case Imm:
			return new IntConstant(inst.mImm.getImm());
		// Simple memory operand: dereference of (register + displacement).
		case Smem: {
			IntegerExpr expr = new IntegerExpr(new VariableRefUnlinked(Registers.getRegisterByIndex(operand.getIndex())), new IntConstant(inst.mDisp.getDisplacement()), IntegerOp.Add);
			return new VariablePtrDeref(expr);
		}
		// Indexed memory operand: dereference of (index * scale) + (base + displacement). For
		// example, index ESI, scale 4, base EBX and displacement 8 give ((ESI * 4) + (EBX + 8)).
		case Mem: {
			IntegerExpr expr = new IntegerExpr(new VariableRefUnlinked(Registers.getRegisterByIndex(operand.getIndex())), new IntConstant(Math.max(inst.getScale(), 1)),
					IntegerOp.Mul);
			Expression expression = new IntConstant(inst.mDisp.getDisplacement());
			// A base index at or beyond the number of registers means there is no base, so only
			// the displacement constant is added, as in ((ESI * 4) + 8).
			if (inst.getBase() < Registers.values().length) {
				expression = new IntegerExpr(new VariableRefUnlinked(Registers.getRegisterByIndex(inst.getBase())), expression, IntegerOp.Add);
			}
			IntegerExpr address = new IntegerExpr(expr, expression, IntegerOp.Add);
			return new VariablePtrDeref(address);
		}
		case Pc:
			// The target is relative to the end of the instruction. For example, an instruction at
			// 0x1000 of size 5 with immediate 0x20 and displacement 0 gives 0x1025.
			return new IntConstant(inst.mImm.getImm() + inst.mDisp.getDisplacement() + inst.getAddress() + inst.getSize());
		default:
			throw new RuntimeException("Operand parser not yet implemented: " + inst);
		}
	}

	/**
	 * Returns the lookahead without moving either stream.
	 */
	@Override
	public Statement peek() {
		return next;
	}

	/**
	 * Hands out the lookahead and parses the next one at once. The local variable shadows the
	 * field so the old statement survives the parse() call.
	 */
	@Override
	public Statement consume() {
		Statement next = this.next;
		parse();
		return next;
	}

	/**
	 * True while the lookahead holds a statement; it stays false until parse() has run once.
	 */
	@Override
	public boolean hasMore() {
		return next != null;
	}
}
