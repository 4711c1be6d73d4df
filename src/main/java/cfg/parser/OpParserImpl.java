/*
 * Translates decoded x86 instructions, one at a time, into intermediate statements: assignments,
 * jumps, returns and no-ops. Each parse method turns operands into expressions through the
 * inherited parseOperand and wraps them in a statement numbered by getNumber. Most arithmetic goes
 * through newAss, whose destination list is the written operand followed by the flag variables the
 * opcode defines. Direct calls are looked up in a relocation name map built once in the
 * constructor. Register-indirect jumps consult the statement held in the inherited next field and
 * read jump-table targets from the binary.
 */
package cfg.parser;

import cfg.Application;
import cfg.Assignable;
import cfg.Condition;
import cfg.Flags;
import cfg.IntConstant;
import cfg.IrType;
import cfg.expression.CallExpr;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.expression.Expression;
import cfg.expression.IfExpr;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.UnaryExpression;
import cfg.expression.UnaryOp;
import cfg.expression.VariableRef;
import cfg.expression.VariableRefUnlinked;
import cfg.function.Function;
import cfg.function.LibFunction;
import cfg.function.system.SystemFunctions;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.NopStmt;
import cfg.statement.RetStmt;
import cfg.statement.Statement;
import cfg.variable.ArrayAccess;
import cfg.variable.GlobalVariable;
import cfg.variable.SsaVariable;
import cfg.variable.StackVariable;
import cfg.variable.Variable;
import cfg.variable.VariableName;
import cfg.variable.VariablePtrDeref;

import disassembler.diStorm3.DecomposedInst;
import disassembler.diStorm3.Operand;
import disassembler.diStorm3.Registers;

import sellera.SelleRa;
import sellera.ElfRelocationReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import util.SymbolStream;

public class OpParserImpl extends OperationParser {
	/**
	 * Name every ret statement reports as its returned value; when null, returns carry no values.
	 */
	private VariableName retvar;
	/**
	 * Maps call target addresses to library function names read from the ELF relocation data;
	 * parseCall turns a hit into a linked call.
	 */
	private Map<Long, String> libmap;
	/**
	 * Supplies the dynamic library whose functions linked calls refer to.
	 */
	protected Application app;
	
	/**
	 * The number, stream and reader go to the base parser, which provides getNumber, stream, next
	 * and selleRa.
	 */
	public OpParserImpl(int number, SymbolStream<DecomposedInst> iter,
			SelleRa reader, VariableName retvar, Application app) {
		super(number, iter, reader);
		this.app = app;
		this.retvar = retvar;
		// Built once per parser, so every call parsed afterwards is looked up in the same map.
		libmap = ElfRelocationReader.getFuncNames(reader);
	}
	
	/**
	 * A register destination becomes a fresh SSA variable tagged with the current number. Any
	 * other destination is parsed like a source and cast to Assignable, so an operand that parses
	 * to a non-assignable expression fails with a ClassCastException.
	 */
	private AssignmentStmt newAss(DecomposedInst inst, Expression expr) {
		Assignable a;
		if (inst.mOperands[0].getType() == Operand.OperandType.Reg) {
			a = new SsaVariable(Registers.getRegisterByIndex(inst.mOperands[0].getIndex()), getNumber());
		} else {
			a = (Assignable)parseOperand(inst.mOperands[0], inst);
		}

		LinkedList<Assignable> dest = new LinkedList<Assignable>();
		dest.add(a);
		// Flag variables come after the written operand, so the instruction's own target is always
		// first in the destination list.
		dest.addAll(createDefFlagVariables(inst.getOpcode()));
		return new AssignmentStmt(getNumber(), inst, dest, expr);
	}
	
	/**
	 * Each overload ends in the list version, which builds a call linked directly to f; this one
	 * passes an empty parameter list.
	 */
	private CallExpr newCall(Function f) {
		return newCall(f, new LinkedList<Expression>());
	}
	private CallExpr newCall(Function f, Expression p) {
		LinkedList<Expression> l = new LinkedList<Expression>();
		l.add(p);
		return newCall(f, l);
	}
	
	private CallExpr newCall(Function f, List<Expression> p) {
		CallExpr expr = new CallExprLinked(f);
		// The given list itself is handed to setParam.
		expr.setParam(p);
		return expr;
	}
	
	private NopStmt newNop(DecomposedInst inst) {
		return new NopStmt(getNumber(), inst);
	}
	
	@Override
	protected Statement parseTest(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		// Test only writes flags, so the statement's sole destinations are the defined flags and
		// the AND result goes to no register.
		assert(createUsedFlagsVariables(inst.getOpcode()).size() == 0);
		IntegerExpr flagsExpr = new IntegerExpr(parseOperand(inst.mOperands[0], inst), parseOperand(inst.mOperands[1], inst), IntegerOp.And);
		return new AssignmentStmt(getNumber(), inst, new LinkedList<Assignable>(createDefFlagVariables(inst.getOpcode())), flagsExpr);
	}

	@Override
	protected Statement parseMov(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		// Operand 1 is the source and operand 0 the destination, as in every two-operand form
		// here.
		return newAss(inst, parseOperand(inst.mOperands[1], inst));
	}
	
	@Override
	protected Statement parseMovs(DecomposedInst inst) {
		// Modelled as memcpy(dest, src, ECX * operand bytes, Direction), which writes ECX, EDI and
		// ESI. Example: rep movsd with ECX = 3 copies 12 bytes. Every other form throws.
		if (inst.getSize() == 2) {
			// Only the form whose operands both parse as pointer dereferences is modelled; their
			// pointer expressions become memcpy's destination and source.
			assert(inst.mOperands.length == 2);
			Expression op1 = parseOperand(inst.mOperands[0], inst);
			Expression op2 = parseOperand(inst.mOperands[1], inst);
			if (op2.getIrType() == IrType.VariablePtrDeref && op1.getIrType() == IrType.VariablePtrDeref) {
				VariablePtrDeref op1d = (VariablePtrDeref)op1;
				VariablePtrDeref op2d = (VariablePtrDeref)op2;
				
				Expression op1ptr = op1d.getExpression();
				Expression op2ptr = op2d.getExpression();
				
				// Operand size is in bits, so dividing by 8 gives the bytes per element.
				IntegerExpr len = new IntegerExpr(new VariableRefUnlinked(Registers.ECX), new IntConstant(inst.mOperands[0].getSize() / 8), IntegerOp.Mul);
				
				LinkedList<Assignable> l = new LinkedList<Assignable>();
				l.add(new SsaVariable(Registers.ECX, getNumber()));
				l.add(new SsaVariable(Registers.EDI, getNumber()));
				l.add(new SsaVariable(Registers.ESI, getNumber()));
				
				CallExprLinked e = new CallExprLinked(SystemFunctions.funcMemcpy);
				e.getParam().add(op1ptr);
				e.getParam().add(op2ptr);
				e.getParam().add(len);
				e.getParam().add(new VariableRefUnlinked(Flags.Direction));
				
				return new AssignmentStmt(getNumber(), inst, l, e);
			}
		} else {
			throw new RuntimeException("Not yet implemented");
		}
		// Reached when the size is 2 but the operands are not both dereferences.
		throw new RuntimeException("Not yet implemented");
	}
	
	@Override
	protected Statement parseMovsd(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		Expression op1 = parseOperand(inst.mOperands[0], inst);
		Expression op2 = parseOperand(inst.mOperands[1], inst);
		
		VariableRefUnlinked xr = null;
		
		// The instruction is treated as a move only if one operand is an unlinked register
		// reference to a register whose isMmx is true; this is checked by assertions alone.
		if (op1.getIrType() == IrType.VariableRefUnlinked) {
			xr = (VariableRefUnlinked)op1;
		} else if (op2.getIrType() == IrType.VariableRefUnlinked) {
			xr = (VariableRefUnlinked)op2;
		}
		
		assert(xr != null);
		assert(((Registers)xr.getName()).isMmx());
		
		// Delegates to parseMov, which parses both operands again.
		return parseMov(inst);
	}

	@Override
	protected Statement parseCmovx(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		Expression cond = Condition.buildExpr(Condition.parse(inst.getOpcode()));
		// The IfExpr yields the source when the condition holds and the old destination value
		// otherwise, so the destination is written in both cases.
		return newAss(inst, new IfExpr(cond, parseOperand(inst.mOperands[1], inst), parseOperand(inst.mOperands[0], inst)));
	}

	
	@Override
	protected Statement parseMovsx(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		// Sign extension is not modelled; the statement is the same as a plain move.
		return newAss(inst, parseOperand(inst.mOperands[1], inst));
		
	}
	

	@Override
	protected Statement parseMovzx(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		// Zero extension is not modelled either; this matches parseMov.
		return newAss(inst, parseOperand(inst.mOperands[1], inst));
	}

	@Override
	protected Statement parseLea(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		// Lea takes the address an operand names without loading from it, so each operand shape
		// below is turned back into an address.
		Expression a = parseOperand(inst.mOperands[1], inst);
		
		if (a instanceof VariablePtrDeref) {
			a = ((VariablePtrDeref) a).getExpression();
		} else if (a instanceof ArrayAccess) {
			assert(false); //never happens?
		} else if (a instanceof StackVariable) {
			// A stack variable becomes ESP plus its offset; offset 8, for instance, gives ESP + 8.
			a = new IntegerExpr(new VariableRefUnlinked(Registers.ESP), new IntConstant(((StackVariable)a).getOffset()), IntegerOp.Add);
		} else if (a instanceof GlobalVariable) {
			assert(((GlobalVariable)a).getSegment() == Registers.DS);
			// A global in the DS segment becomes its address as a constant.
			a = new IntConstant(((GlobalVariable)a).getAddress());
		} else {
			throw new RuntimeException("not yet implemented: " + a + " ("+inst+")");
		}
				
		return newAss(inst, a);
	}

	@Override
	protected Statement parseCmp(DecomposedInst inst) {
		assert(inst.mOperands.length == 2);
		// Compare is subtraction whose result goes only to the flags, like test with And.
		IntegerExpr flagsExpr = new IntegerExpr(parseOperand(inst.mOperands[0], inst), parseOperand(inst.mOperands[1], inst), IntegerOp.Sub);
		return new AssignmentStmt(getNumber(), inst, new LinkedList<Assignable>(createDefFlagVariables(inst.getOpcode())), flagsExpr);
	}

	@Override
	protected Statement parsePush(DecomposedInst inst) {
		assert(inst.mOperands.length == 1);		
		// Push becomes a call with no destinations; the stack pointer change is not expressed as a
		// destination.
		return new AssignmentStmt(getNumber(), inst, new LinkedList<Assignable>(), newCall(SystemFunctions.push, parseOperand(inst.mOperands[0], inst)));
	}

	@Override
	protected Statement parsePop(DecomposedInst inst) {
		// The pop call's result is assigned to operand 0 through newAss.
		return newAss(inst, newCall(SystemFunctions.pop));
	}
	
	@Override
	protected Statement parseLeave(DecomposedInst inst) {
		// Leave produces no statement effect beyond a no-op.
		return newNop(inst);
	}

	/**
	 * Shared two-operand form: op0 = op0 op op1. A non-register op0 is parsed twice, once here as
	 * a source and again in newAss as the destination.
	 */
	private Statement parseIntegerOperation(DecomposedInst inst, IntegerOp op) {
		assert(inst.mOperands.length == 2);
		Expression op1 = parseOperand(inst.mOperands[0], inst);
		Expression op2 = parseOperand(inst.mOperands[1], inst);
		return newAss(inst, new IntegerExpr(op1, op2, op));
	}
	
	private Statement parseIntegerOperationCarry(DecomposedInst inst, IntegerOp op) {
		/*
		 * Sbb, Adc
		 */
		assert(inst.mOperands.length == 2);
		Expression op1 = parseOperand(inst.mOperands[0], inst);
		Expression op2 = parseOperand(inst.mOperands[1], inst);
		IntegerExpr partial = new IntegerExpr(op1, op2, op);
		// Builds (op0 op op1) op Carry, so adc becomes a + b + CF and sbb becomes a - b - CF.
		return newAss(inst, new IntegerExpr(partial, new VariableRefUnlinked(Flags.Carry), op));
	}
	
	@Override
	protected Statement parseNeg(DecomposedInst inst) {
		assert(inst.mOperands.length == 1);
		Expression op = parseOperand(inst.mOperands[0], inst);
		return newAss(inst, new UnaryExpression(op, UnaryOp.Neg));
	}

	@Override
	protected Statement parseInc(DecomposedInst inst) {
		assert(inst.mOperands.length == 1);
		Expression op = parseOperand(inst.mOperands[0], inst);
		// Inc is op0 + 1; the destination list still carries whatever flags the opcode defines.
		return newAss(inst, new IntegerExpr(op, new IntConstant(1L), IntegerOp.Add));
	}

	@Override
	protected Statement parseDec(DecomposedInst inst) {
		assert(inst.mOperands.length == 1);
		Expression op = parseOperand(inst.mOperands[0], inst);
		// Dec is op0 - 1, built the same way as inc.
		return newAss(inst, new IntegerExpr(op, new IntConstant(1L), IntegerOp.Sub));
	}

	@Override
	protected Statement parseXmul(DecomposedInst inst) {
		// The form is chosen by operand count: one is the widening form, two multiplies in place,
		// and three writes op1 = op2 * op3.
		switch(inst.mOperands.length) {
		case 1: {
			/*
			 * IMUL EAX, op1 -> EDX:EAX
			 */
			VariableRefUnlinked op = (VariableRefUnlinked)parseOperand(inst.mOperands[0], inst);
			
			// The single operand must parse as one of the eight 32-bit general registers, else the
			// cast or this assertion fails.
			assert(op.getName() == Registers.EAX||op.getName() == Registers.EBP||op.getName() == Registers.EBX||op.getName() == Registers.ECX||op.getName() == Registers.EDI||op.getName() == Registers.EDX||op.getName() == Registers.ESI||op.getName() == Registers.ESP);
			
			IntegerExpr expr = new IntegerExpr(new VariableRefUnlinked(Registers.EAX), op, IntegerOp.Mul);
			LinkedList<Assignable> dest = new LinkedList<Assignable>();
			dest.add(new SsaVariable(Registers.EDX, getNumber()));
			// The one product expression is assigned to EDX then EAX, high half first, followed by
			// the flags.
			dest.add(new SsaVariable(Registers.EAX, getNumber()));
			dest.addAll(createDefFlagVariables(inst.getOpcode()));
			return new AssignmentStmt(getNumber(), inst, dest, expr);
		} case 2: {
			/*
			 * IMUL op1, op2 
			 */
			return newAss(inst, new IntegerExpr(parseOperand(inst.mOperands[0], inst), parseOperand(inst.mOperands[1], inst), IntegerOp.Mul));

		} case 3: {
			/*
			 * IMUL op1, op2, op3 -> op 1 = op2 * op3
			 */
			return newAss(inst, new IntegerExpr(parseOperand(inst.mOperands[1], inst), parseOperand(inst.mOperands[2], inst), IntegerOp.Mul));
		} default: {
			// Any other operand count throws.
			throw new RuntimeException("not yet implmented: " + inst);
		}
		}
	}
	
	@Override
	protected Statement parseXdiv(DecomposedInst inst) {
		// Only the one-operand form is handled; any other count throws.
		switch(inst.mOperands.length) {
		case 1: {
			/*
			 * DIV EAX, op -> EDX:EAX
			 */
			VariableRefUnlinked op = (VariableRefUnlinked)parseOperand(inst.mOperands[0], inst);
			
			assert(op.getName() == Registers.EAX||op.getName() == Registers.EBP||op.getName() == Registers.EBX||op.getName() == Registers.ECX||op.getName() == Registers.EDI||op.getName() == Registers.EDX||op.getName() == Registers.ESI||op.getName() == Registers.ESP);
			
			// Only the quotient EAX / op is expressed; EDX and EAX are both listed as destinations
			// of this single expression.
			IntegerExpr expr = new IntegerExpr(new VariableRefUnlinked(Registers.EAX), op, IntegerOp.Div);
			
			LinkedList<Assignable> dest = new LinkedList<Assignable>();
			dest.add(new SsaVariable(Registers.EDX, getNumber()));
			dest.add(new SsaVariable(Registers.EAX, getNumber()));
			dest.addAll(createDefFlagVariables(inst.getOpcode()));
			return new AssignmentStmt(getNumber(), inst, dest, expr);
		} default: {
			throw new RuntimeException("not yet implmented: " + inst);
		}
		}
	}

	@Override
	protected Statement parseCdq(DecomposedInst inst) {
		/*
		 * CDQ
		 * sign-extends the 32 bit EAX into the 64 bit value "EDX:EAX"
		 */
		assert(inst.mOperands.length == 0);
		LinkedList<Assignable> l = new LinkedList<Assignable>();
		l.add(new SsaVariable(Registers.EDX, getNumber()));
		l.add(new SsaVariable(Registers.EAX, getNumber()));
		
		// The destination order, EDX before EAX, matches the widening multiply and divide.
		return new AssignmentStmt(getNumber(), inst, l, newCall(SystemFunctions.castInt64, new VariableRefUnlinked(Registers.EAX)));
	}

	@Override
	protected Statement parseOr(DecomposedInst inst) {
		return parseIntegerOperation(inst, IntegerOp.Or);
	}

	@Override
	protected Statement parseAnd(DecomposedInst inst) {
		return parseIntegerOperation(inst, IntegerOp.And);
	}
	
	@Override
	protected Statement parseAdd(DecomposedInst inst) {
		return parseIntegerOperation(inst, IntegerOp.Add);

	}
	
	@Override
	protected Statement parseAdc(DecomposedInst inst) {
		return parseIntegerOperationCarry(inst, IntegerOp.Add);
	}
	

	@Override
	protected Statement parseXor(DecomposedInst inst) {
		// With identical operands the result is always zero; xor eax, eax becomes eax = 0 without
		// reading eax, and newAss still adds the defined flags.
		if (inst.mOperands[0].equals(inst.mOperands[1])) {
			return newAss(inst, new IntConstant(0L));
		}
		return parseIntegerOperation(inst, IntegerOp.Xor);
	}
	
	@Override
	protected Statement parseNot(DecomposedInst inst) {
		assert(inst.mOperands.length == 1);
		// Bitwise complement of the operand, written back to the same operand.
		return newAss(inst, new UnaryExpression(parseOperand(inst.mOperands[0], inst), UnaryOp.Not));
	}
	

	@Override
	protected Statement parseSub(DecomposedInst inst) {
		return parseIntegerOperation(inst, IntegerOp.Sub);
	}

	@Override
	protected Statement parseSbb(DecomposedInst inst) {
		return parseIntegerOperationCarry(inst, IntegerOp.Sub);
	}

	@Override
	protected Statement parseSar(DecomposedInst inst) {
		// Shifts reuse the two-operand form, with the count in operand 1.
		return parseIntegerOperation(inst, IntegerOp.ShiftArithmeticRight);
	}

	@Override
	protected Statement parseShr(DecomposedInst inst) {
		return parseIntegerOperation(inst, IntegerOp.ShiftRight);
	}

	@Override
	protected Statement parseSal(DecomposedInst inst) {
		return parseIntegerOperation(inst, IntegerOp.ShiftArithmeticLeft);
	}

	@Override
	protected Statement parseShl(DecomposedInst inst) {
		return parseIntegerOperation(inst, IntegerOp.ShiftLeft);
	}
	
	@Override
	protected Statement parseNop(DecomposedInst inst) {
		return newNop(inst);
	}
	
	@Override
	protected Statement parseSetX(DecomposedInst inst) {
		/*
		 * high 8 bit of register should not be touched
		 */
		
		assert(inst.mOperands.length == 1);

		// The destination receives the condition's value built from the opcode; the comment above
		// notes what this leaves unmodelled.
		return newAss(inst, Condition.buildExpr(Condition.parse(inst.getOpcode())));
	}
	
	@Override
	protected Statement parseCondJmp(DecomposedInst inst) {
		// The fall-through address is the following instruction, read by peek without consuming
		// it; the taken target is the instruction's constant value.
		return new JumpStmt(getNumber(), inst, Condition.buildExpr(Condition.parse(inst.getOpcode())), stream.peek().getAddress(), inst.getConstantValue());
	}
	
	@Override
	protected Statement parseJmp(DecomposedInst inst) {
		Expression a = parseOperand(inst.mOperands[0], inst);
		
		// A constant target is a direct jump.
		if (a instanceof IntConstant) {
			return new JumpStmt(getNumber(), inst, ((IntConstant)a).getValue());
		} else {
			VariablePtrDeref aderef;
			
			if (a instanceof VariablePtrDeref) {
				aderef = (VariablePtrDeref)a;
			} else if (next instanceof AssignmentStmt && a instanceof VariableRef) {
				
				// Register-indirect case: the statement in next must have loaded that same
				// register from memory.
				AssignmentStmt as = (AssignmentStmt) next;
				VariableRef ref = (VariableRef) a;
				
				List<Assignable> list = as.getDestination();
				// Exactly one destination, a Variable whose name matches the jumped-through
				// register, is accepted.
				if (list.size() != 1 || !(list.iterator().next() instanceof Variable) || !((Variable)list.iterator().next()).getName().equals(ref.getName())) {
					throw new RuntimeException("Last assignment was not a jump switch: " + next);
				}
				
				if (!(as.getSource() instanceof VariablePtrDeref)) {
					throw new RuntimeException("Last expression was not an jump table access: " + next);
				} else {
					aderef = (VariablePtrDeref) as.getSource();
					// The jump takes over the load, so its index reads the register as it was
					// before the load overwrote it.
					as.setDeleted();
				}
			} else {
				throw new RuntimeException("Last statement was not an assignment: " + next);
			}
			
			// The address must have the shape (index * size) + base. For [eax*4 + table] this
			// gives index eax, size 4 and base table; any other shape throws or fails a cast.
			IntegerExpr ae = (IntegerExpr) aderef.getExpression();
			if (ae.getOp() != IntegerOp.Add) {
				throw new RuntimeException("Unexpected operation: " + ae.getOp());
			}
			IntConstant base = (IntConstant) ae.getRight();
			
			ae = (IntegerExpr) ae.getLeft();
			if (ae.getOp() != IntegerOp.Mul) {
				throw new RuntimeException("Unexpected operation: " + ae.getOp());
			}
			IntConstant size = (IntConstant) ae.getRight();
			Expression index = ae.getLeft();
			
			// Only 4-byte table entries are accepted.
			if (size.getValue() != 4L) {
				throw new RuntimeException("Unexpected addr size: " + size.getValue());
			}
			ArrayList<Long> list = readJumpTable(base.getValue());
			
			// The jump carries the index expression and every target read from the table.
			return new JumpStmt(getNumber(), inst, index, list);
		}
	}
	
	
	/**
	 * Seeks the reader to base and reads 32-bit words until one fails the range test. The result
	 * is empty if the first word fails, and the reader is left just past the word that ended the
	 * loop.
	 */
	private ArrayList<Long> readJumpTable(long base) {
		ArrayList<Long> list = new ArrayList<Long>();

		long l;
		selleRa.seek(base);
		// read entries as long as they point into the 0x080xxxxx address range
		while (((l = selleRa.getInt()) & 0xFFF00000) == 0x08000000) {
			list.add(l);
		}
		
		return list;
	}
	
	@Override
	protected Statement parseCall(DecomposedInst inst) {
		Expression addr = parseOperand(inst.mOperands[0], inst);
		
		CallExpr c;
		
		if (addr instanceof IntConstant) {
			long target = ((IntConstant) addr).getValue();

			// The absolute target address is the lookup key.
			String name = libmap.get(target);

			if (name != null) {
				//linked call
				LibFunction fun = app.getDynlib().getFunction(name);
				// A named target becomes a call linked to the library function from the
				// application's dynamic library.
				c = new CallExprLinked(fun);
			} else {
				//unlinked call
				c = new CallExprUnlinked(target);
			}
		} else {
			// A non-constant target, a register or memory operand, becomes a call through that
			// pointer expression.
			c = new CallExprPointer(addr);
		}

		
		// Calls have no destinations here, so no return value is assigned by this statement.
		return new AssignmentStmt(getNumber(), inst, new LinkedList<Assignable>(), c);
	}
	
	@Override
	protected Statement parseRet(DecomposedInst inst) {
		Map<VariableName, Expression> m = new HashMap<VariableName, Expression>();
		// The return value maps to an unlinked reference of its own name, so the ret statement
		// reads it.
		if (retvar != null) {
			m.put(retvar, new VariableRefUnlinked(retvar));
		}
		return new RetStmt(getNumber(), inst, m);
		
	}
	
	@Override
	protected Statement parseHlt(DecomposedInst inst) {
		// Halt becomes a call to the system halt function with no destinations.
		return new AssignmentStmt(getNumber(), inst, new LinkedList<Assignable>(), newCall(SystemFunctions.halt));
	}
}
