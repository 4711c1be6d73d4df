/*
 * Runs Main once on a test binary and checks what appears beside it: per-phase artefacts named by
 * phase number and class, two timing tables and the generated Java sources. A second test starts
 * Main in a child JVM without any argument.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * What one run leaves beside the binary, and the run without an argument.
 */
public class MainRunTest {

	@Test
	public void writesArtefactsAfterEveryPhaseAndTheTimings() throws Exception {
		// The binary is copied into a new temporary directory, so every file checked below comes
		// from this run alone.
		File dir = MainTest.decompile("p1_arith");
		String bin = new File(dir, "p1_arith").getPath();
		// cfg phases: a listing and one graph per function (main and combine)
		for (String phase : new String[] { ".0.Disassembler", ".1.0.VariableLinker", ".2.ConditionReplacer",
				".6.IoFunctionReplacer", ".9.SsaBacktranslator" }) {
			assertTrue(phase, new File(bin + phase + ".bb").length() > 0);
			assertTrue(phase, new File(bin + phase + ".f8049084.gv").length() > 0);
			assertTrue(phase, new File(bin + phase + ".f8049062.gv").length() > 0);
		}
		assertTrue(Files.readString(new File(bin + ".0.Disassembler.f8049084.gv").toPath()).startsWith("digraph"));
		// ast phases: the program as code
		for (String phase : new String[] { ".10.0.Structurer", ".10.AstTranslator", ".11.VariableLinker",
				".15.0.LiveRangeShortening", ".18.VariableNamer" }) {
			assertTrue(phase, Files.readString(new File(bin + phase + ".code").toPath()).startsWith("public class UserPrg {"));
		}
		// timings: a header row and a row of values per run
		for (String csv : new String[] { ".nr.csv", ".phase.csv" }) {
			List<String> rows = Files.readAllLines(new File(bin + csv).toPath());
			// Two lines, a header and one row, because the directory is new and only one run wrote
			// there.
			assertEquals(2, rows.size());
			assertTrue(rows.get(0).startsWith("id,"));
			assertEquals(rows.get(0).split(",").length, rows.get(1).split(",").length);
		}
		assertTrue(Files.readAllLines(new File(bin + ".phase.csv").toPath()).get(0).contains("phases.java.JavaWriter"));
		for (String s : new String[] { "UserPrg.java", "Main.java", "IoSupport.java", "Pointer.java" }) {
			assertTrue(s, new File(dir, s).isFile());
		}
	}

	@Test
	public void refusesToRunWithoutABinary() throws Exception {
		String[] run = MainTest.java(new File("."), null, "-cp", System.getProperty("java.class.path"), "main.Main");
		// run[1] is standard error and run[2] is the exit status, as MainTest.java returns them.
		assertEquals("Expect exactly one binary name\n", run[1]);
		assertEquals("255", run[2]);
	}
}
