/*
 * Gives access to the left and right operands of a two-operand expression.
 */
package cfg.expression;

public interface BinaryExpr extends Expression
{
	public Expression getLeft();
	public Expression getRight();
}
