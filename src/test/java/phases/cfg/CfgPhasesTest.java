/*
 * Runs the upcompiler's cfg phases over small test programs and checks the intermediate code each
 * stage leaves, and also exercises a few parts of those phases on their own: the operand parser,
 * the IR walk, the register symbol table, memory overlap and the case matcher. run copies a
 * program into a fresh temporary directory, builds an Application for it and applies the first n
 * phases through one Upcompiler, so each test chooses how far the pipeline goes. function and
 * statements then find a function by its entry address and collect its live statements for the
 * assertions. The asserted addresses and sizes belong to the test binaries, so a rebuilt test
 * program needs new numbers here.
 */
package phases.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cfg.Application;
import cfg.IntConstant;
import cfg.IrItr;
import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.expression.CallExprLinked;
import cfg.expression.CompareExpr;
import cfg.expression.CompareOp;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.VariableKilled;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.function.system.SystemFunctions;
import cfg.linker.RegSymTable;
import cfg.linker.SymTable;
import cfg.parser.OpParserImpl;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.PhiStmt;
import cfg.statement.Statement;
import cfg.variable.SsaVariable;

import disassembler.diStorm3.CodeInfo;
import disassembler.diStorm3.DecomposedInst;
import disassembler.diStorm3.DecomposedResult;
import disassembler.diStorm3.Registers;
import disassembler.diStorm3.distorm3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import knowledge.KnowCallDst;
import knowledge.MemAccess;

import org.junit.Test;

import phases.Phase;
import phases.Upcompiler;

import structuring.matcher.CaseMatcher;

import util.SymbolIndexStream;

/**
 * Runs Main's phases on the intermediate code, in Main's order, on the test programs.
 */
public class CfgPhasesTest {

	/** Runs the first n of Main's cfg phases on a copy of the program. */
	static Application run(String program, int n) throws IOException {
		// Every call gets its own temporary directory, so Files.copy never meets an existing
		// target, and the phases never receive the resource file itself.
		File bin = new File(Files.createTempDirectory(program).toFile(), program);
		Files.copy(new File("src/test/resources/programs", program).toPath(), bin.toPath());
		Upcompiler u = new Upcompiler();
		Application prg = new Application(bin, new SystemFunctions());
		// The array order is the pipeline order, and n counts from its start. n = 1 runs only
		// Disassembler, n = 10 runs all phases, n = 0 returns the unprocessed program, and n above
		// 10 throws ArrayIndexOutOfBoundsException.
		Phase[] phases = { new Disassembler(u), new FunctionVariableLinker(u), new ConditionReplacer(u),
				new FunctionRecovery(u), new MathReduction(u), new SsaReduce(u), new IoFunctionReplacer(u),
				new ArrayReplacer(u), new MemoryFuncReplacer(u), new SsaBacktranslator(u) };
		for (int i = 0; i < n; i++) {
			// u.phase's result is ignored, so every phase's effect must land in prg.
			u.phase(phases[i], prg);
		}
		return prg;
	}

	/**
	 * This is a linear search by entry address. A missing address fails the test with the address
	 * in hex, for example "no function at 8049062" for 0x08049062.
	 */
	static PrgFunction function(Application prg, long addr) {
		for (PrgFunction f : prg.getFunctions()) {
			if (f.getAddr() == addr) {
				return f;
			}
		}
		throw new AssertionError("no function at " + Long.toHexString(addr));
	}

	/**
	 * The order follows the graph's vertexSet, so callers only test types or set membership and
	 * never rely on position.
	 */
	static List<Statement> statements(PrgFunction f) {
		List<Statement> list = new ArrayList<>();
		for (BasicBlock bb : f.getGraph().vertexSet()) {
			for (Statement s : bb.getCode()) {
				if (!s.isDeleted()) {
					list.add(s);
				}
			}
		}
		return list;
	}

	@Test
	public void findsTheFunctionsAndParsesTheirPrologAndEpilog() throws IOException {
		Application prg = run("p4_recursion", 1);
		assertEquals(0x08049116L, prg.getMainAddr());
		assertEquals(4, prg.getFunctions().size());
		// fib: push ebx; sub esp,4 ... add esp,4; pop ebx; ret
		PrgFunction fib = function(prg, 0x0804908bL);
		// Both are 4 here: the stack size comes from sub esp,4 and the backup size from the single
		// pushed EBX.
		assertEquals(4, fib.getStacksize());
		assertEquals(4, fib.getBackupSize());
		// This is a list comparison, so the order EBX then ESP matters and not only membership.
		assertEquals(Arrays.asList(Registers.EBX, Registers.ESP), new ArrayList<>(fib.getPreserves()));
		PrgFunction main = function(prg, 0x08049116L);
		assertEquals(16, main.getStacksize());
		assertEquals(Arrays.asList(Registers.ESP), new ArrayList<>(main.getPreserves()));
	}

	@Test
	public void flagConditionsBecomeComparisons() throws IOException {
		Application prg = run("p4_recursion", 3);
		// fact: cmp n,1; jg   gcd: cmp a,b; jne ... cmp a,b; jle
		assertEquals(new HashSet<>(Arrays.asList(CompareOp.GREATER)), comparisons(function(prg, 0x08049062L)));
		// gcd's two cmp a,b become NOT_EQUAL for jne and LOWER_EQUAL for jle, so its set has two
		// members, while fact's jg gives only GREATER.
		assertEquals(new HashSet<>(Arrays.asList(CompareOp.NOT_EQUAL, CompareOp.LOWER_EQUAL)),
				comparisons(function(prg, 0x080490c3L)));
	}

	private static Set<CompareOp> comparisons(PrgFunction f) {
		Set<CompareOp> ops = new HashSet<>();
		for (Statement s : statements(f)) {
			// Two jump destinations mark a conditional jump, and its expression is cast to
			// CompareExpr. If a conditional jump still holds any other expression, the
			// ClassCastException fails the test.
			if (s instanceof JumpStmt && ((JumpStmt) s).getJmpDst().size() == 2) {
				ops.add(((CompareExpr) ((JumpStmt) s).getExpression()).getOp());
			}
		}
		return ops;
	}

	@Test
	public void libraryCallsBecomeSupportCallsAndSsaIsLeft() throws IOException {
		Application prg = run("p6_heap", 10);
		Set<Object> callees = new HashSet<>();
		for (PrgFunction f : prg.getFunctions()) {
			for (Statement s : statements(f)) {
				assertFalse(s.toString(), s instanceof PhiStmt);
				// Only calls whose result is assigned are collected. Targets go into a set, so a
				// function called many times counts once.
				if (s instanceof AssignmentStmt && ((AssignmentStmt) s).getSource() instanceof CallExprLinked) {
					callees.add(((CallExprLinked) ((AssignmentStmt) s).getSource()).getFunc());
				}
			}
		}
		for (Object callee : callees) {
			assertFalse(callee.toString(), callee instanceof LibFunction);
		}
		// containsAll lets the program call other functions too; it only requires these six
		// support functions to appear.
		assertTrue(callees.containsAll(Arrays.asList(SystemFunctions.readInt, SystemFunctions.writeInt,
				SystemFunctions.writeStr, SystemFunctions.writeNl, SystemFunctions.ptrNew, SystemFunctions.ptrDestroy)));
	}

	@Test
	public void callTargetsIncludeCallsInsideArguments() {
		// writeInt(readInt())
		CallExprLinked call = new CallExprLinked(SystemFunctions.writeInt);
		call.getParam().add(new CallExprLinked(SystemFunctions.readInt));
		// No phase runs here, because the Application only supplies its knowledge base for the
		// call-destination entry.
		KnowCallDst kcd = new Application(new File("program"), new SystemFunctions()).getKb().getEntry(KnowCallDst.class);
		// The readInt nested in writeInt's parameters must be reported too, so one call expression
		// yields two destinations.
		assertEquals(new HashSet<>(Arrays.asList(SystemFunctions.writeInt, SystemFunctions.readInt)), kcd.getCallDst(call));
	}

	@Test
	public void parametersKeepTheirNamesAfterSsa() throws IOException {
		PrgFunction fact = function(run("p4_recursion", 10), 0x08049062L);
		// After all ten phases, including SsaBacktranslator, fact's first internal parameter must
		// still print as arg0.
		assertEquals("arg0", fact.getInternParam().get(0).getName().toString());
	}

	@Test
	public void byteStringMovesCopyEcxBytes() throws IOException {
		Application prg = run("p1_arith", 1);
		// rep movsb; rep movsd
		DecomposedResult code = new DecomposedResult(2);
		// DecomposedResult(2) caps decoding at the two instructions named above, and 0x1000 is
		// only the address where decoding starts.
		distorm3.Decompose(new CodeInfo(0x1000, new byte[] { (byte) 0xf3, (byte) 0xa4, (byte) 0xf3, (byte) 0xa5 },
				distorm3.DecodeType.Decode32Bits, 0), code);
		OpParserImpl parser = new OpParserImpl(0, new SymbolIndexStream<DecomposedInst>(Arrays.asList(code.mInstructions), 0),
				prg.getSelleRa(), Registers.EAX, prg);
		parser.parse();
		// Each consumed statement must assign from a call whose third parameter is an IntegerExpr
		// with a constant right side. That constant is 1 for the byte move and then 4 for the
		// dword move, in decode order.
		for (long bytes : new long[] { 1, 4 }) {
			CallExprLinked memcpy = (CallExprLinked) ((AssignmentStmt) parser.consume()).getSource();
			assertEquals(bytes, ((IntConstant) ((IntegerExpr) memcpy.getParam().get(2)).getRight()).getValue());
		}
	}

	@Test(timeout = 10000)
	public void theWalkVisitsEqualChildrenOnce() {
		IntConstant one = new IntConstant(1);
		int n = 0;
		// Both operands are the same object, and the walk still yields 3 items: the expression and
		// each operand slot once.
		for (Object e : new IrItr(new IntegerExpr(one, one, IntegerOp.Add))) {
			n++;
		}
		assertEquals(3, n);
	}

	/** The register parts are read back after partial writes and after a call. */
	@Test
	public void registerPartsAreRebuiltFromTheirAliases() {
		SymTable t = new RegSymTable();
		SsaVariable eax = new SsaVariable(Registers.EAX, 1);
		SsaVariable al = new SsaVariable(Registers.AL, 2);
		SsaVariable ah = new SsaVariable(Registers.AH, 3);
		t.def(Registers.EAX, eax);
		t.def(Registers.AL, al);
		// With EAX:1 and then AL:2 defined, AH is derived from both. EAX's low byte is cleared
		// with -0x100, AL is or'ed in, and the result is shifted right 8 and masked with 0xff.
		assertEquals("((((EAX:1 and -0x100) or AL:2) shr 0x8) and 0xff)",
				t.getAsExpr(Registers.AH).toString());
		t.def(Registers.AH, ah);
		// Once AH:3 has its own definition, AX is built from its two byte halves instead of from
		// EAX.
		assertEquals("((AH:3 shl 0x8) or AL:2)", t.getAsExpr(Registers.AX).toString());

		// writeInt kills EAX, and redefining EAX right afterwards must make AL readable again
		// rather than a VariableKilled.
		t.kill(Registers.EAX, SystemFunctions.writeInt);
		t.def(Registers.EAX, eax);
		assertFalse(t.getAsExpr(Registers.AL) instanceof VariableKilled);
	}

	@Test
	public void memoryAccessesOverlapWhenOneContainsTheOther() {
		// Bytes 0..7 contain bytes 2..5, so the first pair may overlap. Bytes 0..3 and 8..11 are
		// disjoint, so the second pair does not.
		assertTrue(MemAccess.mayOverlap(access(0, 8), access(2, 4)));
		assertFalse(MemAccess.mayOverlap(access(0, 4), access(8, 4)));
	}

	private static MemAccess access(long offset, long size) {
		MemAccess m = new MemAccess();
		// Both accesses share the base "stack", so only offset and size decide.
		m.base = "stack";
		m.offset = offset;
		m.size = size;
		return m;
	}

	@Test
	public void aCaseBodyThatEndsTheFunctionIsNoCase() {
		// Head 1 gets edges numbered 0..2 to bodies 2, 3 and 4. Only bodies 3 and 4 continue to
		// join 5, and body 2 has no successor.
		BasicBlock head = new BasicBlock(1);
		BasicBlock join = new BasicBlock(5);
		for (int i = 0; i < 3; i++) {
			BasicBlock body = new BasicBlock(2 + i);
			new BbEdge(head, body, i);
			if (i > 0) {
				new BbEdge(body, join, 0);
			}
		}
		// Body 2 ends the function instead of reaching the join, so the matcher must reject the
		// head as a case.
		assertFalse(new CaseMatcher().match(head));
	}
}
