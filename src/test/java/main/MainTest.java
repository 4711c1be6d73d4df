/*
 * Collects one case per .c source in the program folder. Each case runs Main on a copy of the
 * matching binary and compiles the four generated files into that directory. It then starts class
 * Main from that directory once per .in file.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Decompiles each test program with Main, compiles the Java it writes and runs it on each of the
 * program's inputs: it must print what the binary prints and exit with main's return value, 0.
 */
@RunWith(Parameterized.class)
public class MainTest {

	/**
	 * Relative to the working directory, so the tests run from the project root.
	 */
	static final File PROGRAMS = new File("src/test/resources/programs");

	@Parameters(name = "{0}")
	public static Collection<Object[]> programs() {
		List<Object[]> list = new ArrayList<>();
		// The .c file only names the case: p1_arith.c selects the binary p1_arith beside it.
		for (File c : PROGRAMS.listFiles((d, n) -> n.endsWith(".c"))) {
			list.add(new Object[] { c.getName().replace(".c", "") });
		}
		return list;
	}

	private final String program;

	public MainTest(String program) {
		this.program = program;
	}

	/** Copies the binary into a new directory and runs Main on it; returns the directory. */
	static File decompile(String program) throws IOException {
		// A new directory per call keeps the files of different programs and runs apart.
		File dir = Files.createTempDirectory(program).toFile();
		File binary = new File(dir, program);
		Files.copy(new File(PROGRAMS, program).toPath(), binary.toPath());
		Main.main(new String[] { binary.getPath() });
		return dir;
	}

	/** Runs java with the arguments in dir, feeding it the input file; returns output and status. */
	static String[] java(File dir, File input, String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		// The launcher of the running JVM, so the child uses the same Java.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir);
		if (input != null) {
			pb.redirectInput(input);
		}
		Process p = pb.start();
		// Both streams are read to their end before waitFor, so the status is taken once the child
		// has closed its output.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { out, err, String.valueOf(p.waitFor()) };
	}

	@Test
	public void decompiledProgramBehavesLikeTheBinary() throws Exception {
		File dir = decompile(program);
		String[] sources = { "UserPrg.java", "Main.java", "IoSupport.java", "Pointer.java" };
		// -d writes the class files into the program's directory, which then serves as the class
		// path for the run.
		List<String> args = new ArrayList<>(Arrays.asList("-d", dir.getPath()));
		for (String s : sources) {
			args.add(new File(dir, s).getPath());
		}
		assertEquals("javac", 0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

		// Inputs are named <program>.<anything>.in; the expected output is the same path with .in
		// replaced by .out.
		File[] inputs = PROGRAMS.listFiles((d, n) -> n.startsWith(program + ".") && n.endsWith(".in"));
		assertTrue(inputs.length > 0);
		for (File in : inputs) {
			String expected = Files.readString(new File(in.getPath().replace(".in", ".out")).toPath());
			String[] run = java(dir, in, "-cp", dir.getPath(), "Main");
			// The message joins the input name and the child's error output, so a failing case
			// shows why.
			assertEquals(in.getName() + run[1], expected, run[0]);
			assertEquals("0", run[2]);
		}
	}
}
