package phases.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cfg.Application;
import cfg.basicblock.BasicBlock;
import cfg.expression.CallExprLinked;
import cfg.expression.CompareExpr;
import cfg.expression.CompareOp;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.function.system.SystemFunctions;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.PhiStmt;
import cfg.statement.Statement;

import disassembler.diStorm3.Registers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import phases.Phase;
import phases.Upcompiler;

/**
 * Runs Main's phases on the intermediate code, in Main's order, on the test programs.
 */
public class CfgPhasesTest {

	/** Runs the first n of Main's cfg phases on a copy of the program. */
	static Application run(String program, int n) throws IOException {
		File bin = new File(Files.createTempDirectory(program).toFile(), program);
		Files.copy(new File("src/test/resources/programs", program).toPath(), bin.toPath());
		Upcompiler u = new Upcompiler();
		Application prg = new Application(bin, new SystemFunctions());
		Phase[] phases = { new Disassembler(u), new FunctionVariableLinker(u), new ConditionReplacer(u),
				new FunctionRecovery(u), new MathReduction(u), new SsaReduce(u), new IoFunctionReplacer(u),
				new ArrayReplacer(u), new MemoryFuncReplacer(u), new SsaBacktranslator(u) };
		for (int i = 0; i < n; i++) {
			u.phase(phases[i], prg);
		}
		return prg;
	}

	static PrgFunction function(Application prg, long addr) {
		for (PrgFunction f : prg.getFunctions()) {
			if (f.getAddr() == addr) {
				return f;
			}
		}
		throw new AssertionError("no function at " + Long.toHexString(addr));
	}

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
		assertEquals(4, fib.getStacksize());
		assertEquals(4, fib.getBackupSize());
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
		assertEquals(new HashSet<>(Arrays.asList(CompareOp.NOT_EQUAL, CompareOp.LOWER_EQUAL)),
				comparisons(function(prg, 0x080490c3L)));
	}

	private static Set<CompareOp> comparisons(PrgFunction f) {
		Set<CompareOp> ops = new HashSet<>();
		for (Statement s : statements(f)) {
			if (s instanceof JumpStmt && ((JumpStmt) s).getJmpDst().size() == 2) {
				ops.add(((CompareExpr) ((JumpStmt) s).getExpression()).getOperand());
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
				if (s instanceof AssignmentStmt && ((AssignmentStmt) s).getSource() instanceof CallExprLinked) {
					callees.add(((CallExprLinked) ((AssignmentStmt) s).getSource()).getFunc());
				}
			}
		}
		for (Object callee : callees) {
			assertFalse(callee.toString(), callee instanceof LibFunction);
		}
		assertTrue(callees.containsAll(Arrays.asList(SystemFunctions.readInt, SystemFunctions.writeInt,
				SystemFunctions.writeStr, SystemFunctions.writeNl, SystemFunctions.ptrNew, SystemFunctions.ptrDestroy)));
	}
}
