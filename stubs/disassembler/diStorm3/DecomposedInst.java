// Stand-in for the adapted diStorm3 Java wrapper, written for this project.
package disassembler.diStorm3;

/**
 * One instruction as decomposed by diStorm. mOperands holds only the present operands,
 * destination first.
 */
public class DecomposedInst {

	/** Immediate value (diStorm's imm.qword). */
	public static class ImmVariant {
		private final long mValue;
		private final int mSize;

		ImmVariant(long value, int size) {
			mValue = value;
			mSize = size;
		}

		public long getImm() {
			return mValue;
		}

		public int getSize() {
			return mSize;
		}
	}

	/** Displacement, sign-extended; 0 when absent. */
	public static class DispVariant {
		private final long mDisplacement;
		private final int mSize;

		DispVariant(long displacement, int size) {
			mDisplacement = displacement;
			mSize = size;
		}

		public long getDisplacement() {
			return mDisplacement;
		}

		public int getSize() {
			return mSize;
		}
	}

	private final long mAddr;
	private final int mSize;
	private final OpcodeEnum mOpcode;
	private final int mBase;
	private final int mScale;
	private final String mText;
	public Operand[] mOperands;
	public DispVariant mDisp;
	public ImmVariant mImm;

	DecomposedInst(long addr, int size, OpcodeEnum opcode, int base, int scale, Operand[] operands,
			DispVariant disp, ImmVariant imm, String text) {
		mAddr = addr;
		mSize = size;
		mOpcode = opcode;
		mBase = base;
		mScale = scale;
		mOperands = operands;
		mDisp = disp;
		mImm = imm;
		mText = text;
	}

	public long getAddress() {
		return mAddr;
	}

	public int getSize() {
		return mSize;
	}

	public OpcodeEnum getOpcode() {
		return mOpcode;
	}

	/** Base register of a Mem operand; 255 when there is none. */
	public int getBase() {
		return mBase;
	}

	/** Raw scale: 2, 4 or 8, or 0 for a scale of 1. */
	public int getScale() {
		return mScale;
	}

	/** Absolute branch target: address + size + relative offset. */
	public long getConstantValue() {
		return mAddr + mSize + mImm.getImm();
	}

	/** diStorm's text, e.g. "MOV EAX, [EBP-0x4]". */
	@Override
	public String toString() {
		return mText;
	}
}
