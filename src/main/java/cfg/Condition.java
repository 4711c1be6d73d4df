/*
 * Maps x86 conditional instructions to sixteen condition codes and turns each code into an IR
 * expression over CPU flags. parse folds the jump, set-byte and conditional-move forms of one
 * condition onto the same constant. buildExpr then compares flag variables with 0 or 1, or
 * compares two flags with each other for the signed orderings, and combines two such tests with Or
 * or And for the compound cases.
 */
package cfg;

import cfg.expression.CompareExpr;
import cfg.expression.CompareOp;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.VariableRefUnlinked;

import disassembler.diStorm3.OpcodeEnum;

public enum Condition {
	Overflow, NoOverflow, Below, AboveOrEqual,
	EqualZero, NotEqualNotZero, BelowOrEqual, Above,
	Sign, NoSign, Parity, NoParity,
	LessThan, GreaterThanOrEqual, LessThanOrEqual, GreaterThan;

	static public Condition parse(OpcodeEnum opcode) {
		switch (opcode) {
		case JO:
		case SETO:
		case CMOVO:
			return Overflow;
		case JNO:
		case SETNO:
		case CMOVNO:
			return NoOverflow;
		case JB:
		case SETB:
		case CMOVB:
			return Below;
		case JAE:
		case SETAE:
		case CMOVAE:
			return AboveOrEqual;
		case JZ:
		case SETZ:
		case CMOVZ:
			return EqualZero;
		case JNZ:
		case SETNZ:
		case CMOVNZ:
			return NotEqualNotZero;
		case JBE:
		case SETBE:
		case CMOVBE:
			return BelowOrEqual;
		case JA:
		case SETA:
		case CMOVA:
			return Above;
		case JS:
		case SETS:
		case CMOVS:
			return Sign;
		case JNS:
		case SETNS:
		case CMOVNS:
			return NoSign;
		case JP:
		case SETP:
		case CMOVP:
			return Parity;
		case JNP:
		case SETNP:
		case CMOVNP:
			return NoParity;
		case JL:
		case SETL:
		case CMOVL:
			return LessThan;
		case JGE:
		case SETGE:
		case CMOVGE:
			return GreaterThanOrEqual;
		case JLE:
		case SETLE:
		case CMOVLE:
			return LessThanOrEqual;
		case JG:
		case SETG:
		case CMOVG:
			return GreaterThan;
		default:
			// Returns null rather than throwing, so callers can probe any opcode; passing that
			// null on to buildExpr would fail in its switch with a NullPointerException.
			return null;
		}
	}

	static public Expression buildExpr(Condition condition) {
		// Each call creates fresh nodes, but within one result BelowOrEqual shares c1 and Above
		// shares c0 between both of its comparisons, so code that mutates the tree in place
		// touches that node twice.
		final VariableRefUnlinked ofUnlinked = new VariableRefUnlinked(Flags.Overflow);
		final VariableRefUnlinked cfUnlinked = new VariableRefUnlinked(Flags.Carry);
		final VariableRefUnlinked zfUnlinked = new VariableRefUnlinked(Flags.Zero);
		final VariableRefUnlinked sfUnlinked = new VariableRefUnlinked(Flags.Sign);
		final VariableRefUnlinked pfUnlinked = new VariableRefUnlinked(Flags.Parity);
		final IntConstant c0 = new IntConstant(0L);
		final IntConstant c1 = new IntConstant(1L);
		
		switch (condition) {
		case Overflow:
			return new CompareExpr(ofUnlinked, c1, CompareOp.EQUAL);
		case NoOverflow:
			return new CompareExpr(ofUnlinked, c0, CompareOp.EQUAL);
		case Below:
			return new CompareExpr(cfUnlinked, c1, CompareOp.EQUAL);
		case AboveOrEqual:
			return new CompareExpr(cfUnlinked, c0, CompareOp.EQUAL);
		case EqualZero:
			return new CompareExpr(zfUnlinked, c1, CompareOp.EQUAL);
		case NotEqualNotZero:
			return new CompareExpr(zfUnlinked, c0, CompareOp.EQUAL);
		// Unsigned below-or-equal holds when CF is 1 or ZF is 1.
		case BelowOrEqual: {
			final CompareExpr lt = new CompareExpr(cfUnlinked, c1, CompareOp.EQUAL);
			final CompareExpr eq = new CompareExpr(zfUnlinked, c1, CompareOp.EQUAL);
			return new IntegerExpr(lt, eq, IntegerOp.Or);
		}
		// Unsigned above holds only when CF and ZF are both 0.
		case Above: {
			final CompareExpr notBelow = new CompareExpr(cfUnlinked, c0, CompareOp.EQUAL);
			final CompareExpr notEqual = new CompareExpr(zfUnlinked, c0, CompareOp.EQUAL);
			return new IntegerExpr(notBelow, notEqual, IntegerOp.And);
		}
		case Sign:
			return new CompareExpr(sfUnlinked, c1, CompareOp.EQUAL);
		case NoSign:
			return new CompareExpr(sfUnlinked, c0, CompareOp.EQUAL);
		case Parity:
			return new CompareExpr(pfUnlinked, c1, CompareOp.EQUAL);
		case NoParity:
			return new CompareExpr(pfUnlinked, c0, CompareOp.EQUAL);
		// Signed less-than holds when SF differs from OF.
		case LessThan:
			return new CompareExpr(sfUnlinked, ofUnlinked, CompareOp.NOT_EQUAL);
		case GreaterThanOrEqual:
			return new CompareExpr(sfUnlinked, ofUnlinked, CompareOp.EQUAL);
		// Signed less-or-equal: the result was zero, or SF differs from OF.
		case LessThanOrEqual: {
			final CompareExpr eq = new CompareExpr(zfUnlinked, c1, CompareOp.EQUAL);
			final CompareExpr ne = new CompareExpr(sfUnlinked, ofUnlinked, CompareOp.NOT_EQUAL);
			return new IntegerExpr(eq, ne, IntegerOp.Or);
		}
		// Signed greater-than: the result was nonzero and SF equals OF.
		case GreaterThan: {
			final CompareExpr ne = new CompareExpr(zfUnlinked, c0, CompareOp.EQUAL);
			final CompareExpr eq = new CompareExpr(sfUnlinked, ofUnlinked, CompareOp.EQUAL);
			return new IntegerExpr(ne, eq, IntegerOp.And);
		}
		default:
			throw new RuntimeException("Unknown condition: " + condition);
		}
	}

}
