/*
 * Reads symbols of type T in order, with one-symbol lookahead.
 */
package util;

public interface SymbolStream<T> {
	public T peek();
	public T consume();
	public boolean hasMore();
}
