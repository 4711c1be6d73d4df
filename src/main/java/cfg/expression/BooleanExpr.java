package cfg.expression;

/**
 * Expressions that have a boolean evaluation context
 */
public interface BooleanExpr extends Expression
{
}
