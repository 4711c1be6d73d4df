// Stand-in for the adapted diStorm3 Java wrapper, written for this project.
package disassembler.diStorm3;

import cfg.Flags;

/**
 * The diStorm mnemonics this project handles, plus UNDEFINED for all others. Each carries the
 * EFLAGS bits it writes (including undefined ones) and reads, after the x86 manuals.
 */
public enum OpcodeEnum {
	UNDEFINED(0, 0),
	ADD(F.ARITH, 0), ADC(F.ARITH, F.CF),
	SUB(F.ARITH, 0), SBB(F.ARITH, F.CF),
	CMP(F.ARITH, 0), NEG(F.ARITH, 0),
	INC(F.ARITH & ~F.CF, 0), DEC(F.ARITH & ~F.CF, 0),
	AND(F.ARITH, 0), OR(F.ARITH, 0), XOR(F.ARITH, 0), TEST(F.ARITH, 0),
	SHL(F.ARITH, 0), SAL(F.ARITH, 0), SHR(F.ARITH, 0), SAR(F.ARITH, 0),
	IMUL(F.ARITH, 0), MUL(F.ARITH, 0), IDIV(F.ARITH, 0), DIV(F.ARITH, 0),
	NOT(0, 0), CDQ(0, 0),
	MOV(0, 0), MOVSX(0, 0), MOVZX(0, 0), MOVSD(0, 0), MOVS(0, F.DF), LEA(0, 0),
	PUSH(0, 0), POP(0, 0), LEAVE(0, 0), NOP(0, 0), HLT(0, 0),
	CALL(0, 0), RET(0, 0), JMP(0, 0),
	JO(0, F.OF), JNO(0, F.OF), JB(0, F.CF), JAE(0, F.CF),
	JZ(0, F.ZF), JNZ(0, F.ZF), JBE(0, F.CF | F.ZF), JA(0, F.CF | F.ZF),
	JS(0, F.SF), JNS(0, F.SF), JP(0, F.PF), JNP(0, F.PF),
	JL(0, F.SF | F.OF), JGE(0, F.SF | F.OF),
	JLE(0, F.ZF | F.SF | F.OF), JG(0, F.ZF | F.SF | F.OF),
	SETO(0, F.OF), SETNO(0, F.OF), SETB(0, F.CF), SETAE(0, F.CF),
	SETZ(0, F.ZF), SETNZ(0, F.ZF), SETBE(0, F.CF | F.ZF), SETA(0, F.CF | F.ZF),
	SETS(0, F.SF), SETNS(0, F.SF), SETP(0, F.PF), SETNP(0, F.PF),
	SETL(0, F.SF | F.OF), SETGE(0, F.SF | F.OF),
	SETLE(0, F.ZF | F.SF | F.OF), SETG(0, F.ZF | F.SF | F.OF),
	CMOVO(0, F.OF), CMOVNO(0, F.OF), CMOVB(0, F.CF), CMOVAE(0, F.CF),
	CMOVZ(0, F.ZF), CMOVNZ(0, F.ZF), CMOVBE(0, F.CF | F.ZF), CMOVA(0, F.CF | F.ZF),
	CMOVS(0, F.SF), CMOVNS(0, F.SF), CMOVP(0, F.PF), CMOVNP(0, F.PF),
	CMOVL(0, F.SF | F.OF), CMOVGE(0, F.SF | F.OF),
	CMOVLE(0, F.ZF | F.SF | F.OF), CMOVG(0, F.ZF | F.SF | F.OF);

	/** EFLAGS bits. */
	private static final class F {
		static final int CF = 0x1, PF = 0x4, AF = 0x10, ZF = 0x40, SF = 0x80, DF = 0x400, OF = 0x800;
		static final int ARITH = CF | PF | AF | ZF | SF | OF;
	}

	private final int mDef;
	private final int mUse;

	OpcodeEnum(int def, int use) {
		mDef = def;
		mUse = use;
	}

	public boolean isConditionalJump() {
		return name().charAt(0) == 'J' && this != JMP;
	}

	public boolean isJump() {
		return isConditionalJump() || this == JMP;
	}

	/** Ends a basic block: jumps, RET and HLT. */
	public boolean isEndOfBb() {
		return isJump() || this == RET || this == HLT;
	}

	public boolean isCall() {
		return this == CALL;
	}

	/** Whether the opcode writes the flag. */
	public boolean defFlag(Flags flag) {
		return (mDef & bit(flag)) != 0;
	}

	/** Whether the opcode reads the flag. */
	public boolean useFlag(Flags flag) {
		return (mUse & bit(flag)) != 0;
	}

	private static int bit(Flags flag) {
		switch (flag) {
		case Carry: return F.CF;
		case Parity: return F.PF;
		case AuxCarry: return F.AF;
		case Zero: return F.ZF;
		case Sign: return F.SF;
		case Trap: return 0x100;
		case Interrupt: return 0x200;
		case Direction: return F.DF;
		case Overflow: return F.OF;
		default: throw new IllegalArgumentException(flag.name());
		}
	}

	/** Constant for a diStorm mnemonic text ("CALL FAR" → CALL_FAR); UNDEFINED if unknown. */
	static OpcodeEnum fromMnemonic(String text) {
		try {
			return valueOf(text.replace(' ', '_'));
		} catch (IllegalArgumentException e) {
			return UNDEFINED;
		}
	}
}
