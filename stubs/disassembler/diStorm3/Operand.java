// Stand-in for the adapted diStorm3 Java wrapper, written for this project.
package disassembler.diStorm3;

/**
 * One operand of a decoded instruction. Equal when type, index and size are equal.
 */
public class Operand {

	/** Ordinal equals diStorm's _OperandType. */
	public enum OperandType {
		None, Reg, Imm, Imm1, Imm2, Disp, Smem, Mem, Pc, Ptr
	}

	private final OperandType mType;
	private final int mIndex;
	private final int mSize;

	Operand(OperandType type, int index, int size) {
		mType = type;
		mIndex = index;
		mSize = size;
	}

	public OperandType getType() {
		return mType;
	}

	/**
	 * Register number for Reg and Smem, index register for Mem, segment register for Disp, 0
	 * otherwise.
	 */
	public int getIndex() {
		return mIndex;
	}

	/** Size in bits. */
	public int getSize() {
		return mSize;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Operand)) {
			return false;
		}
		Operand other = (Operand) obj;
		return mType == other.mType && mIndex == other.mIndex && mSize == other.mSize;
	}

	@Override
	public int hashCode() {
		return (mType.ordinal() * 256 + mIndex) * 65536 + mSize;
	}
}
