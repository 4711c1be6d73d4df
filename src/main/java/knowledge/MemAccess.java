/*
 * Describes one memory access as a base object, a byte offset from it and a size, and decides
 * conservatively whether two accesses, or two groups of them, may touch the same bytes.
 */
package knowledge;

import java.util.Collection;

public class MemAccess {
	public Object base;
	public long offset;
	public long size;

	/**
	 * Returns true at the first pair that may overlap, and false when either collection is empty.
	 */
	public static boolean mayOverlap(Collection<MemAccess> access1,
			Collection<MemAccess> access2) {
		for (MemAccess a1 : access1)
			for (MemAccess a2 : access2)
				if (MemAccess.mayOverlap(a1, a2))
					return true;
		return false;
	}

	public static boolean mayOverlap(MemAccess access1, MemAccess access2) {

		// Bases are compared by identity, and accesses on different bases are treated as possibly
		// aliasing.
		if (access1.base != access2.base)
			return true;

		// The first access starts inside the second: offsets 4 and 0 with sizes 4 and 8.
		if (access1.offset >= access2.offset
				&& access1.offset < access2.offset + access2.size)
			return true;

		// Tests the first access's end: with offsets 0 and 4 and size 4, that end equals the
		// second's start, so adjacent accesses also count.
		if (access1.offset + access1.size >= access2.offset
				&& access1.offset + access1.size < access2.offset + access2.size)
			return true;

		// The first access contains the second: offsets 0 and 2, sizes 8 and 4.
		if (access2.offset >= access1.offset
				&& access2.offset < access1.offset + access1.size)
			return true;

		// Disjoint ranges reach here, e.g. offsets 0 and 8 with size 4.
		return false;
	}
}
