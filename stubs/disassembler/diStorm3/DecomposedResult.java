// Stand-in for the adapted diStorm3 Java wrapper, written for this project.
package disassembler.diStorm3;

/**
 * Output of {@link distorm3#Decompose}: the decoded instructions in address order.
 */
public class DecomposedResult {
	public DecomposedInst[] mInstructions;
	final int mMaxInstructions;

	public DecomposedResult(int maxInstructions) {
		mMaxInstructions = maxInstructions;
		mInstructions = null;
	}
}
