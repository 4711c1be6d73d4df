package util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Combinations implements Iterator<ArrayList<Integer>> {
	private ArrayList<Integer> state;
	private int base;

	/**
	 * Yields every ordered choice of distinct values in [0, base) for the slots; slot 0 counts
	 * fastest.
	 */
	public Combinations(int slots, int base) {
		if (slots <= base) {
			state = new ArrayList<Integer>(slots);
			for (int i = 0; i < slots; i++) {
				// Starts at [slots-1, ..., 0], the lowest all-distinct count; slots 2, base 3 give
				// [1,0], [2,0], [0,1], [2,1], [0,2], [1,2].
				state.add(slots - 1 - i);
			}
		} else {
			// More slots than values cannot all differ, so there is nothing to yield.
			state = null;
		}
		this.base = base;
	}

	@Override
	public boolean hasNext() {
		return state != null;
	}

	/*
	 * Returns the current combination and advances to the next one in which
	 * all values are distinct (order matters).
	 */
	@Override
	public ArrayList<Integer> next() {
		ArrayList<Integer> result = new ArrayList<Integer>(state);
		// Counts past states with repeated values; running off the top ends the sequence after
		// this result.
		do {
			if (!incComb()) {
				state = null;
				return result; // Done with counting
			}
		} while (hasEqualComb());
		return result;
	}

	@Override
	public void remove() {
		next(); // Skips the current combination
	}

	private boolean hasEqualComb() {
		Set<Integer> found = new HashSet<Integer>();
		for (int val : state) {
			if (found.contains(val)) {
				return true;
			} else {
				found.add(val);
			}
		}
		return false;
	}

	// Counts the state up by one, least significant slot first, in the given base
	private boolean incComb() {
		for (int j = 0; j < state.size(); j++) {
			int count = state.get(j) + 1;
			if (count < base) {
				state.set(j, count);
				return true;
			} else {
				state.set(j, 0);
			}
		}
		// Every slot wrapped to 0, so the count has overflowed.
		return false;
	}

}
