/*
 * Token for a newline in a format string; it carries no data.
 */
package cfg.function.library.stdio;

public class NewlineFormat implements FormatToken {

	@Override
	public FormatTokenType getType() {
		return FormatTokenType.Newline;
	}

}
