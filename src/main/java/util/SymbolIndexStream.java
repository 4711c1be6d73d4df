/*
 * Reads a list forward from the given start index. peek and consume index the list directly, so
 * calling them past the end throws.
 */
package util;

import java.util.List;

public class SymbolIndexStream<T> implements SymbolStream<T> {

	private List<T> stream;
	private int idx;


	public SymbolIndexStream(List<T> stream, int idx) {
		this.stream = stream;
		this.idx = idx;
	}

	@Override
	public T peek() {
		return stream.get(idx);
	}

	@Override
	public T consume() {
		T token = peek();
		idx++;
		return token;
	}

	@Override
	public boolean hasMore() {
		return idx < stream.size();
	}

}
