/*
 * Tags each kind of IR node and groups the tags with three predicates: data, expression and
 * statement.
 */
package cfg;

public enum IrType {
	IntegerExpr, CompareExpr, UnaryExpr, IfExpr, VariableRefLinked,
	VariableRefUnlinked, VariableRefKilled, CallExprLinked, CallExprUnlinked,
	CallExprPointer, PhiStmt, AssignmentStmt, JumpStmt, NopStmt, RetStmt,
	Memory, Variable, IntConstant, BooleanConstant, StringConstant, FuncLibrary, FuncProgram,
	FuncSystem, BasicBlock, VariablePtrDeref, VariablePtrOf, VariableArray, Array;

	/**
	 * StringConstant is not data, although it is an expression; only the two number and boolean
	 * constants, Memory and Variable count.
	 */
	public boolean isData() {
		switch (this) {
		case BooleanConstant:
		case IntConstant:
		case Memory:
		case Variable:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Memory, the pointer and array variable kinds, functions and BasicBlock all return false
	 * here.
	 */
	public boolean isExpression() {
		switch (this) {
		case BooleanConstant:
		case CallExprLinked:
		case CallExprPointer:
		case CallExprUnlinked:
		case CompareExpr:
		case IfExpr:
		case IntConstant:
		case IntegerExpr:
		case StringConstant:
		case UnaryExpr:
		case Variable:
		case VariableRefKilled:
		case VariableRefLinked:
		case VariableRefUnlinked:
			return true;
		default:
			return false;
		}
	}

	public boolean isStatement() {
		switch (this) {
		case AssignmentStmt:
		case JumpStmt:
		case NopStmt:
		case PhiStmt:
		case RetStmt:
			return true;
		default:
			return false;
		}
	}
}
