/*
 * Token for an integer conversion; it carries no data beyond its kind.
 */
package cfg.function.library.stdio;

public class IntegerFormat implements FormatToken {

	@Override
	public FormatTokenType getType() {
		return FormatTokenType.Integer;
	}

}
