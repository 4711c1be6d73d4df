/*
 * One parsed piece of a format string, tagged by its kind.
 */
package cfg.function.library.stdio;

public interface FormatToken {
	public FormatTokenType getType();
}
