// Stand-in for the adapted diStorm3 Java wrapper, written for this project.
package disassembler.diStorm3;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the decoder: calls the system's diStorm library (libdistorm3.so.3) through JNA.
 */
public class distorm3 {

	/** Ordinal equals diStorm's _DecodeType. */
	public enum DecodeType {
		Decode16Bits, Decode32Bits, Decode64Bits
	}

	private interface Native3 extends Library {
		int distorm_decompose64(Pointer ci, Pointer result, int maxInstructions, IntByReference used);

		void distorm_format64(Pointer ci, Pointer di, Pointer result);
	}

	private static final String LIBRARY = "libdistorm3.so.3";
	private static final Native3 LIB = Native.load(LIBRARY, Native3.class);
	private static final Pointer MNEMONICS = NativeLibrary.getInstance(LIBRARY)
			.getGlobalVariableAddress("_MNEMONICS");
	private static final Map<Integer, OpcodeEnum> OPCODES = new HashMap<>();

	// sizes and offsets of _CodeInfo, _DInst and _DecodedInst (64-bit offsets build)
	private static final int CODEINFO_SIZE = 40, DINST_SIZE = 64, DECODEDINST_SIZE = 168;
	private static final int DECRES_INPUTERR = 3, R_NONE = 0xff;

	/**
	 * Decodes all of ci's code into dr.mInstructions (at most dr's maximum of instructions).
	 */
	public static void Decompose(CodeInfo ci, DecomposedResult dr) {
		Memory code = new Memory(Math.max(1, ci.mCode.length));
		code.write(0, ci.mCode, 0, ci.mCode.length);
		Memory info = new Memory(CODEINFO_SIZE);
		info.clear();
		info.setLong(0, ci.mCodeOffset);
		info.setPointer(16, code);
		info.setInt(24, ci.mCode.length);
		info.setInt(28, ci.mDecodeType.ordinal());
		info.setInt(32, ci.mFeatures);

		Memory insts = new Memory((long) DINST_SIZE * Math.max(1, dr.mMaxInstructions));
		insts.clear();
		IntByReference used = new IntByReference();
		if (LIB.distorm_decompose64(info, insts, dr.mMaxInstructions, used) == DECRES_INPUTERR) {
			throw new IllegalArgumentException("diStorm: input error");
		}

		Memory text = new Memory(DECODEDINST_SIZE);
		dr.mInstructions = new DecomposedInst[used.getValue()];
		for (int i = 0; i < dr.mInstructions.length; i++) {
			Pointer di = insts.share((long) DINST_SIZE * i, DINST_SIZE);
			LIB.distorm_format64(info, di, text);
			dr.mInstructions[i] = convert(di, text);
		}
	}

	private static DecomposedInst convert(Pointer di, Pointer text) {
		int segment = di.getByte(51) & 0xff;
		int immSize = 0;
		List<Operand> operands = new ArrayList<>();
		for (int k = 0; k < 4; k++) {
			Operand.OperandType type = Operand.OperandType.values()[di.getByte(34 + 4 * k) & 0xff];
			int index = di.getByte(35 + 4 * k) & 0xff;
			int size = di.getShort(36 + 4 * k) & 0xffff;
			if (type == Operand.OperandType.None) {
				continue;
			}
			if (type == Operand.OperandType.Disp) {
				// diStorm leaves 0 here; carry the effective segment instead
				index = segment == R_NONE ? Registers.DS.ordinal() : segment & 0x7f;
			}
			if (type == Operand.OperandType.Imm) {
				immSize = size;
			}
			operands.add(new Operand(type, index, size));
		}
		String mnemonic = text.getString(4);
		String ops = text.getString(56);
		return new DecomposedInst(di.getLong(16), di.getByte(50) & 0xff, opcode(di.getShort(32) & 0xffff),
				di.getByte(52) & 0xff, di.getByte(53) & 0xff, operands.toArray(new Operand[0]),
				new DecomposedInst.DispVariant(di.getLong(8), di.getByte(54) & 0xff),
				new DecomposedInst.ImmVariant(di.getLong(0), immSize),
				ops.isEmpty() ? mnemonic : mnemonic + " " + ops);
	}

	/** Looks up the mnemonic text at _MNEMONICS[id] (length byte, then text). */
	private static OpcodeEnum opcode(int id) {
		return OPCODES.computeIfAbsent(id, k -> OpcodeEnum.fromMnemonic(
				new String(MNEMONICS.getByteArray(k + 1, MNEMONICS.getByte(k) & 0xff))));
	}
}
