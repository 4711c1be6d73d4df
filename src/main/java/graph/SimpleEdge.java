package graph;

/**
 * Directed edge that is equal to any other edge with equal source and destination.
 */
public class SimpleEdge<V> implements Edge<V> {
	private final V src;
	private final V dst;

	public SimpleEdge(V src, V dst) {
		this.src = src;
		this.dst = dst;
	}

	@Override
	public V getSrc() {
		return src;
	}

	@Override
	public V getDst() {
		return dst;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((src == null) ? 0 : src.hashCode());
		result = prime * result + ((dst == null) ? 0 : dst.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SimpleEdge<?> other = (SimpleEdge<?>) obj;
		return (src == null ? other.src == null : src.equals(other.src))
				&& (dst == null ? other.dst == null : dst.equals(other.dst));
	}

	@Override
	public String toString() {
		return src + " -> " + dst;
	}
}
