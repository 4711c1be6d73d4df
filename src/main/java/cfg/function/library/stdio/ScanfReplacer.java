/*
 * Replaces each __isoc99_scanf call whose format holds only %i conversions. For every conversion,
 * it queues a readInt assignment through the pointer passed as that argument, to go right after
 * the scanf statement. The scanf statement's source is replaced by the conversion count.
 * Insertions are gathered per basic block as (index, statement) pairs and applied once the block
 * has been traversed, so the code list is not changed while it is visited.
 */
package cfg.function.library.stdio;

import cfg.Application;
import cfg.IntConstant;
import cfg.IrTraverser;
import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.expression.CallExprLinked;
import cfg.expression.Expression;
import cfg.function.LibFunction;
import cfg.function.system.SystemFunctions;
import cfg.statement.AssignmentStmt;
import cfg.statement.Statement;
import cfg.variable.VariablePtrDeref;

import sellera.SelleRa;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import knowledge.KnowOwner;
import knowledge.KnowledgeBase;

import reduction.ExprCopy;

import util.Pair;

public class ScanfReplacer extends IrTraverser<Void, LinkedList<Pair<Integer, Statement>>> {

	private SelleRa elf;
	private KnowOwner ko;
	
	public static void process(Application app){
		new ScanfReplacer(app.getKb(), app.getSelleRa()).visit(app.getFunctions(), null);
	}
	
	public ScanfReplacer(KnowledgeBase kb, SelleRa elf) {
		this.elf = elf;
		this.ko = (KnowOwner) kb.getEntry(KnowOwner.class);
	}

	@Override
	protected Void visitBasicBlock(BasicBlock basicBlock,
			LinkedList<Pair<Integer, Statement>> param) {
		assert(param == null);
		// A fresh list per block holds only that block's pending insertions.
		param = new LinkedList<>();
		super.visitBasicBlock(basicBlock, param);
		// Inserting in reverse queue order keeps the result in queue order. With two reads queued
		// at k+1, read2 goes in first and read1 is then placed before it, giving read1, read2.
		// Insertions at later indices also run before those at earlier ones, so earlier indices do
		// not shift.
		Iterator<Pair<Integer, Statement>> itr = param.descendingIterator();
		while(itr.hasNext()) {
			Pair<Integer, Statement> curr = itr.next();
			basicBlock.getCode().add(curr.getFirst(), curr.getSecond());
		}
		return null;
	}

	@Override
	protected Void visitCallExprLinked(CallExprLinked expr,
			LinkedList<Pair<Integer, Statement>> param) {
		if (expr.getFunc().getIrType() != IrType.FuncLibrary) {
			return null;
		}
		LibFunction f = (LibFunction) expr.getFunc();
		if (!"__isoc99_scanf".equals(f.getName())) {
			return null;
		}
		long addr = StdioStringParser.getFormatStringAddr(expr, ko);
		int nArgs = countIntConversions(addr);
		
		// This cast requires the scanf call to be the source of an assignment statement.
		AssignmentStmt assign = (AssignmentStmt) ko.getExprOwner(expr);
		BasicBlock block = ko.getStmtOwner(assign);
		int stmtIndex = block.getCode().indexOf(assign);
		
		for(int i = 0; i < nArgs; i++) {
			// Argument i + 1 is used because slot 0 holds the format string. The search runs
			// backwards from the statement before the scanf, and each queued read gets its own
			// copy of the expression.
			Expression write =
				ExprCopy.copy(
					StdioStringParser.getArrayWriteExpr(block.getCode(), stmtIndex - 1, i + 1)
				);
			
			VariablePtrDeref access = new VariablePtrDeref(write);
			List<cfg.Assignable> args = new LinkedList<>();
			args.add(access);
			AssignmentStmt assignRead = new AssignmentStmt(0, args, new CallExprLinked(SystemFunctions.readInt));
			param.add(new Pair<Integer, Statement>(stmtIndex + 1, assignRead));
		}
		
		// For example, the format "%i%i" makes the call's result the constant 2.
		assign.setSource(new IntConstant(nArgs));
		return null;
	}

	
	/**
	 * Any literal text or newline in the format throws an exception, so even "%i %i" is rejected
	 * because of its space.
	 */
	private int countIntConversions(long addr) {
		elf.seek(addr);
		String format = elf.readString();
		List<FormatToken> parts = StdioStringParser.parseFormat(format);
		
		int nArgs = 0;
		
		for(FormatToken token : parts) {
			switch(token.getType()) {
			case Integer:
				nArgs++;
				break;
			case String:
				throw new RuntimeException("Unhandled format token type: " + token.getType());
			case Newline:
			default:
				throw new RuntimeException("Unhandled format token type: " + token.getType());
			}
		}
		
		return nArgs;
		
	}
}
