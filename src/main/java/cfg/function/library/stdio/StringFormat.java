/*
 * Literal text token holding the characters found between conversions and newlines of a format
 * string.
 */
package cfg.function.library.stdio;

public class StringFormat implements FormatToken {

	private String content;
	
	public StringFormat(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
	
	@Override
	public FormatTokenType getType() {
		return FormatTokenType.String;
	}
}
