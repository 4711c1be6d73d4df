// Stand-in for the adapted diStorm3 Java wrapper, written for this project.
package disassembler.diStorm3;

/**
 * Code to decode: the bytes, the virtual address of the first byte and the decoding mode.
 */
public class CodeInfo {
	final long mCodeOffset;
	final byte[] mCode;
	final distorm3.DecodeType mDecodeType;
	final int mFeatures;

	public CodeInfo(long codeOffset, byte[] rawCode, distorm3.DecodeType dt, int features) {
		mCodeOffset = codeOffset;
		mCode = rawCode;
		mDecodeType = dt;
		mFeatures = features;
	}
}
