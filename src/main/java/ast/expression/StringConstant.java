/*
 * Immutable string leaf; toString only adds surrounding double quotes, so embedded quotes or
 * newlines appear as they are.
 */
package ast.expression;

/**
 * String literal; the content is stored without escaping.
 */
public class StringConstant extends Expression {
	private final String content;

	public StringConstant(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "\"" + content + "\"";
	}
}
