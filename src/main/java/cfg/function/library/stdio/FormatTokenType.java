/*
 * Kinds of format pieces: integer conversion, newline and literal text.
 */
package cfg.function.library.stdio;

public enum FormatTokenType {
	Integer,
	Newline,
	String;
}
