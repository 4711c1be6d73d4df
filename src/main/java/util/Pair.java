/*
 * Stores two final values and derives hashing, equality and printing from both.
 */
package util;

/**
 * Immutable pair with value equality; either element may be null.
 */
public class Pair<A, B> {
	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null counts as 0, so (null, null) hashes to 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		result = prime * result + ((second == null) ? 0 : second.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof keeps a Pair from ever equaling a SimpleEdge with the
		// same elements.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
