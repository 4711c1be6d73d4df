package util;

/**
 * Prints a long as a signed hexadecimal number, e.g. -0x1f.
 */
public class NumPrint {
	public static String toString(long i) {
		String result = "";
		if (i < 0) {
			result += "-";
			// Negating Long.MIN_VALUE leaves it negative, but toHexString reads it unsigned, so
			// the digits still match.
			i = -i;
		}
		result += "0x";
		result += Long.toHexString(i);
		return result;
	}

}
