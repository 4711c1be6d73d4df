/*
 * No toString is overridden, so the operators print as their constant names, e.g. Add.
 */
package ast.expression;

/**
 * Binary integer operations.
 */
public enum IntegerOp {
	Add, Sub, Mul, Div, And, Or, Xor, ShiftLeft, ShiftRight
}
