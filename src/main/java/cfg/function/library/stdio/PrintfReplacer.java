/*
 * Replaces printf, puts and putchar library calls with calls to generated program functions or to
 * system write functions. For printf and puts, the string address is recovered from the code
 * before the call, and the string is read from the binary through SelleRa. One function is then
 * built per distinct string, whose single block makes write calls in order and then returns.
 * Generated functions are cached in the shared map during the traversal. process adds them to the
 * application only after the traversal, so the visited collection is not modified while it is
 * iterated.
 */
package cfg.function.library.stdio;

import cfg.Application;
import cfg.IntConstant;
import cfg.IrReplaceExprTraverser;
import cfg.IrType;
import cfg.StringConstant;
import cfg.basicblock.BasicBlock;
import cfg.expression.CallExprLinked;
import cfg.expression.Expression;
import cfg.expression.VariableRefLinked;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.function.SysFunction;
import cfg.function.system.SystemFunctions;
import cfg.statement.AssignmentStmt;
import cfg.statement.RetStmt;
import cfg.variable.Array;
import cfg.variable.ArrayAccess;
import cfg.variable.Variable;

import sellera.SelleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import knowledge.KnowOwner;
import knowledge.KnowledgeBase;

public class PrintfReplacer extends IrReplaceExprTraverser<Void> {

	/**
	 * Equals 4294967296. A string at 0x1000 gets printf key 0x1000 and puts key 0x100001000, so
	 * both functions can exist for the same string.
	 */
	private static final long PUTS_OFFSET = 1L << 32;

	/**
	 * Maps the address of a generated function to that function. printf entries use the string
	 * address and puts entries use the string address plus PUTS_OFFSET.
	 */
	private Map<Long, PrgFunction> printf;
	private SelleRa elf;
	private KnowOwner ko;
	private PrgFunction currentFunc = null;
	
	public static void process(Application app){
		Map<Long, PrgFunction> printf = new HashMap<>();
		new PrintfReplacer(app.getKb(), printf, app.getSelleRa()).visitCollection(app.getFunctions(), null);
		for(PrgFunction func : printf.values()){
			app.getFunctions().add(func);
		}
	}
	
	public PrintfReplacer(KnowledgeBase kb, Map<Long, PrgFunction> printf, SelleRa elf) {
		this.printf = printf;
		this.elf = elf;
		this.ko = (KnowOwner) kb.getEntry(KnowOwner.class);
	}
	
	@Override
	protected void visitPrgFunction(PrgFunction func, Void param) {
		assert(currentFunc == null);
		currentFunc = func;
		super.visitPrgFunction(func, param);
		assert(currentFunc == func);
		currentFunc = null;
	}
	
	@Override
	protected Expression visitCallExprLinked(CallExprLinked expr,
			Void param) {
		if (expr.getFunc().getIrType() != IrType.FuncLibrary) {
			return expr;
		}
		LibFunction f = (LibFunction) expr.getFunc();
		if ("printf".equals(f.getName())) {
			// A printf function's address equals its format string address, so the key used to
			// store it is the same as the lookup key.
			long formatStringAddr = StdioStringParser.getFormatStringAddr(expr, ko);
			PrgFunction func = printf.get(formatStringAddr);
			if (func == null) {
				func = createPrintfFunc(formatStringAddr);
				printf.put(func.getAddr(), func);
			}
			
			// The arguments are not taken from the original call. Each one is element 0 of the
			// current function's array numbered argument position plus one. For example, a format
			// with two %i passes arrays 1 and 2.
			List<Expression> funcParam = new ArrayList<>(func.getParamCount());
			for(int i = 0; i < func.getParamCount(); i++) {
				Array accessed = currentFunc.getArray(i + 1); // i + 1 -> return value on array 0
				assert(accessed != null);
				ArrayAccess access = new ArrayAccess(accessed, new IntConstant(0));
				funcParam.add(access);
			}
			
			CallExprLinked call = new CallExprLinked(func);
			call.setParam(funcParam);
			return call;
		} else if ("puts".equals(f.getName())) {
			long formatStringAddr = StdioStringParser.getFormatStringAddr(expr, ko);
			// A puts function is kept above the 32-bit addresses, apart from printf's function for
			// the same string.
			PrgFunction func = printf.get(formatStringAddr + PUTS_OFFSET);
			if (func == null) {
				func = createPutsFunc(formatStringAddr);
				printf.put(func.getAddr(), func);
			}
			
			CallExprLinked call = new CallExprLinked(func);
			// result of puts isn't used
			return call;
		} else if ("putchar".equals(f.getName())) {
			// The value written to argument slot 0 is read here as a character code. A newline
			// becomes writeNl, and any other value becomes writeStr of a one-character string.
			long charValue = StdioStringParser.getFormatStringAddr(expr, ko);
			if (charValue == '\n') {
				return new CallExprLinked(SystemFunctions.writeNl);
			} else {
				List<Expression> callParam = new ArrayList<>();
				callParam.add(new StringConstant(String.valueOf((char) charValue)));
				CallExprLinked call = new CallExprLinked(SystemFunctions.writeStr);
				call.setParam(callParam);
				return call;
			}
		} else {
			return expr;
		}
	}
	
	/**
	 * Builds a parameterless function that writes the string at addr and then a newline.
	 */
	private PrgFunction createPutsFunc(long addr) {
		BasicBlock entryBlock = new BasicBlock(addr);
		// The block starts with only the return statement. Each later statement is inserted at
		// size minus one, so the return always stays last.
		entryBlock.addCode(new RetStmt(0, null, new HashMap<>()));
		
		elf.seek(addr);
		String content = elf.readString();
		
		List<BasicBlock> blocks = new ArrayList<>();
		blocks.add(entryBlock);
		// The offset address makes this function's key match the puts lookup key.
		PrgFunction func = new PrgFunction(addr + PUTS_OFFSET, blocks);
		
		func.setParamCount(0);
		func.setPreserves(new HashSet<>());
		
		
		List<Expression> args = new ArrayList<>();
		args.add(new StringConstant(content));
		CallExprLinked writeStr = new CallExprLinked(SystemFunctions.writeStr);
		writeStr.setParam(args);
		// The statement is numbered with the block size before insertion. With only the return
		// present, it gets number 1 and position 0.
		AssignmentStmt stmt = new AssignmentStmt(entryBlock.getCode().size(), new ArrayList<>(), writeStr);
		entryBlock.getCode().add(entryBlock.getCode().size() - 1, stmt);
		
		// print newline
		List<Expression> noArgs = new ArrayList<Expression>();
		CallExprLinked writeNl = new CallExprLinked(SystemFunctions.writeNl);
		writeNl.setParam(noArgs);
		AssignmentStmt stmtWriteNl = new AssignmentStmt(entryBlock.getCode().size(), new ArrayList<>(), writeNl);
		entryBlock.getCode().add(entryBlock.getCode().size() - 1, stmtWriteNl);
		
		return func;
		
	}
	
	/**
	 * Parses the format string at addr, sets the parameter count to the number of %i tokens, and
	 * emits one write call per token in format order.
	 */
	private PrgFunction createPrintfFunc(long addr) {
		BasicBlock entryBlock = new BasicBlock(addr);
		entryBlock.addCode(new RetStmt(0, null, new HashMap<>()));
		
		elf.seek(addr);
		String format = elf.readString();
		List<FormatToken> parts = StdioStringParser.parseFormat(format);
		
		List<BasicBlock> blocks = new ArrayList<>();
		blocks.add(entryBlock);
		PrgFunction func = new PrgFunction(addr, blocks);
		
		func.setParamCount(StdioStringParser.getArgCount(parts));
		func.setPreserves(new HashSet<>());
		
		// Walks the internal parameters in order, so the n-th %i prints parameter n. For example,
		// "x=%i y=%i\n" yields writeStr("x="), writeInt(p0), writeStr(" y="), writeInt(p1) and
		// writeNl.
		int nextVarToPrint = 0;
		for(FormatToken token : parts) {
			List<Expression> args = new ArrayList<>();
			SysFunction writeFunc = null;
			switch(token.getType()) {
			case Integer:
				Variable varToPrint = func.getInternParam().get(nextVarToPrint);
				VariableRefLinked varRef = new VariableRefLinked(varToPrint);
				nextVarToPrint++;
				args.add(varRef);
				writeFunc = SystemFunctions.writeInt;
				break;
			case String:
				// The cast holds because StringFormat is the only shown token class that reports
				// the String type.
				args.add(new StringConstant(((StringFormat)token).getContent()));
				writeFunc = SystemFunctions.writeStr;
				break;
			case Newline:
				writeFunc = SystemFunctions.writeNl;
				break;
			default:
				throw new RuntimeException("Unhandled format token type: " + token.getType());
			}
			CallExprLinked writeCall = new CallExprLinked(writeFunc);
			writeCall.setParam(args);
			AssignmentStmt stmt = new AssignmentStmt(entryBlock.getCode().size(), new ArrayList<>(), writeCall);
			entryBlock.getCode().add(entryBlock.getCode().size() - 1, stmt);
		}
		
		return func;
		
	}
}
