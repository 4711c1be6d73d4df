/*
 * Builds small AST functions by hand, runs the phases under test on them through one Upcompiler,
 * and checks the tree or the code CodeWriter prints. Each test wraps its function in an
 * Application whose binary lies in a temporary folder, so artefacts land there. Wherever a phase
 * needs declarations, VariableLinker runs first, because the helpers create only unlinked
 * references.
 */
package phases.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ast.LibFuncs;
import ast.PrgFunc;
import ast.expression.ArithmeticExpr;
import ast.expression.CallExpr;
import ast.expression.CompareExpr;
import ast.expression.CompareOp;
import ast.expression.Expression;
import ast.expression.FunctionRefLinked;
import ast.expression.IntConstant;
import ast.expression.IntegerOp;
import ast.expression.UnaryExpression;
import ast.expression.UnaryOp;
import ast.expression.VariablePtrDeref;
import ast.statement.AssignmentStmt;
import ast.statement.BlockStmt;
import ast.statement.CallStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.NullStmt;
import ast.statement.RetStmt;
import ast.statement.Statement;
import ast.statement.WhileStmt;
import ast.type.Type;
import ast.variable.Variable;
import ast.variable.VariableRefUnlinked;

import cfg.Application;
import cfg.function.system.SystemFunctions;

import codewriter.CodeWriter;
import codewriter.InfoWriter;
import codewriter.Writer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * The rules of the phases on the syntax tree, on functions built the way the translator builds
 * them: unlinked references, later linked by the VariableLinker phase.
 */
public class AstPhasesTest {

	/**
	 * JUnit makes a new instance per test method, so phase numbering starts afresh in each test.
	 */
	private final Upcompiler u = new Upcompiler();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The artefacts of the phases go to a temporary folder. */
	private Application program(PrgFunc func) {
		// The file name program is the prefix of every artefact, as in
		// program.1.StmtNormalizer.code.
		Application prg = new Application(new File(dir.getRoot(), "program"), new SystemFunctions());
		prg.getPrg().getFunction().add(func);
		return prg;
	}

	private static PrgFunc function(Type type, String[] params, Statement... body) {
		// The statements are copied into an ArrayList because Arrays.asList is fixed in size, so
		// the body list can grow and shrink when a phase changes it.
		PrgFunc f = new PrgFunc(new BlockStmt(new ArrayList<>(Arrays.asList(body))), "main", type);
		for (String p : params) {
			f.getParam().add(new Variable(p, Type.Generic));
		}
		return f;
	}

	private static Expression ref(String name) {
		return new VariableRefUnlinked(name);
	}

	private static AssignmentStmt set(String name, Expression value) {
		return new AssignmentStmt(ref(name), value);
	}

	private static Expression op(Expression l, IntegerOp op, Expression r) {
		return new ArithmeticExpr(l, r, op);
	}

	private static String code(Application prg) {
		return code(prg, null);
	}

	private static String code(Application prg, InfoWriter info) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Prints into a byte buffer so the code can be searched as a string.
		new CodeWriter(info).visit(prg.getPrg(), new Writer(new PrintStream(out)));
		return out.toString();
	}

	@Test
	public void negatedComparisonBecomesItsInverse() {
		// Each comparison maps to its negation; for example, not (a < 3) is a >= 3.
		Map<CompareOp, CompareOp> inverse = new EnumMap<>(CompareOp.class);
		inverse.put(CompareOp.EQUAL, CompareOp.NOT_EQUAL);
		inverse.put(CompareOp.NOT_EQUAL, CompareOp.EQUAL);
		inverse.put(CompareOp.LOWER, CompareOp.GREATER_EQUAL);
		inverse.put(CompareOp.GREATER_EQUAL, CompareOp.LOWER);
		inverse.put(CompareOp.LOWER_EQUAL, CompareOp.GREATER);
		inverse.put(CompareOp.GREATER, CompareOp.LOWER_EQUAL);
		for (CompareOp op : CompareOp.values()) {
			// A fresh function per operator. The IfStmt object is kept and only its condition is
			// replaced, which lets the check read test directly.
			IfStmt test = new IfStmt(new UnaryExpression(new CompareExpr(ref("a"), new IntConstant(3), op), UnaryOp.Not),
					new RetStmt(new IntConstant(1)));
			Application prg = program(function(Type.Integer, new String[] { "a" }, test, new RetStmt(new IntConstant(0))));
			u.phase(new VariableLinker(u), prg);
			u.phase(new ExprNormalizer(u), prg);
			assertEquals(inverse.get(op), ((CompareExpr) test.getCondition()).getOp());
			// Also pins how each operator prints, through CompareOp's toString.
			assertTrue(code(prg).contains("if( (a " + inverse.get(op) + " 3))"));
		}
	}

	@Test
	public void nestedBlocksAreFlattenedAndTheBodyStaysABlock() {
		// inner holds an assignment and an empty statement. Only the assignment survives, the
		// empty block vanishes, and the last block gives up its return.
		BlockStmt inner = new BlockStmt(new ArrayList<>(Arrays.asList(set("a", new IntConstant(1)), new NullStmt())));
		Statement ret = new RetStmt(ref("a"));
		PrgFunc f = function(Type.Integer, new String[] {}, inner, new BlockStmt(), new BlockStmt(new ArrayList<>(Arrays.asList(ret))));
		Application prg = program(f);
		u.phase(new StmtNormalizer(u), prg);
		assertEquals(Arrays.asList(inner.getBlock().get(0), ret), ((BlockStmt) f.getBody()).getBlock());

		// Reuses ret: a body of one block with one return flattens to the bare return, which the
		// phase must wrap in a block again.
		PrgFunc single = function(Type.Integer, new String[] {}, new BlockStmt(new ArrayList<>(Arrays.asList(ret))));
		u.phase(new StmtNormalizer(u), program(single));
		assertEquals(Arrays.asList(ret), ((BlockStmt) single.getBody()).getBlock());
	}

	/** Coalescing merges variables whose live ranges do not overlap, and only those. */
	@Test
	public void variablesAreMergedUnlessBothAreLive() {
		// a = readInt(); b = a + 1; c = b * 2; return c: one variable is enough
		Application chain = program(function(Type.Integer, new String[] {}, set("a", read()),
				set("b", op(ref("a"), IntegerOp.Add, new IntConstant(1))), set("c", op(ref("b"), IntegerOp.Mul, new IntConstant(2))),
				new RetStmt(ref("c"))));
		// getRemoved counts merged variables: three become one, so 2.
		assertEquals(2, coalesce(chain));
		// a = readInt(); b = a + 1; c = a * b; return c: a is still live where b is set
		Application overlap = program(function(Type.Integer, new String[] {}, set("a", read()),
				set("b", op(ref("a"), IntegerOp.Add, new IntConstant(1))), set("c", op(ref("a"), IntegerOp.Mul, ref("b"))),
				new RetStmt(ref("c"))));
		// a and b are both live when c is set, so only one of them can share with c, and 1 is
		// removed.
		assertEquals(1, coalesce(overlap));
		// b still gets its own assignment from a, so a and b stayed apart.
		assertTrue(code(overlap), code(overlap).contains("b = (a + 1);"));
	}

	private static Expression read() {
		return new CallExpr(new FunctionRefLinked(LibFuncs.readInt), new ArrayList<>());
	}

	private int coalesce(Application prg) {
		// Same order as the pointer test: link, reconstruct types, then the phase itself.
		u.phase(new VariableLinker(u), prg);
		u.phase(new TypeReconstruction(u), prg);
		Coalescing c = new Coalescing(u);
		u.phase(c, prg);
		// Read from the instance that was run, after the run.
		return c.getRemoved();
	}

	@Test
	public void pointerAccessesBecomePointerCalls() {
		// p = new Pointer(4); *(p + 8) = 5; return *(p + 8)
		Expression alloc = new CallExpr(new FunctionRefLinked(LibFuncs.ptrNew), new ArrayList<>(Arrays.asList(new IntConstant(4))));
		// The second store puts the constant first, so an offset on either side of the addition
		// must be found.
		Application prg = program(function(Type.Integer, new String[] {}, set("p", alloc),
				new AssignmentStmt(new VariablePtrDeref(op(ref("p"), IntegerOp.Add, new IntConstant(8))), new IntConstant(5)),
				new AssignmentStmt(new VariablePtrDeref(op(new IntConstant(12), IntegerOp.Add, ref("p"))), new IntConstant(6)),
				new CallStmt(new CallExpr(new FunctionRefLinked(LibFuncs.ptrDestroy), new ArrayList<>(Arrays.asList(ref("p"))))),
				new RetStmt(new VariablePtrDeref(ref("p")))));
		u.phase(new VariableLinker(u), prg);
		u.phase(new TypeReconstruction(u), prg);
		u.phase(new PointerReplacer(u), prg);
		String code = code(prg);
		// Declared with null, then assigned the new Pointer.
		assertTrue(code, code.contains("Pointer<Integer> p = null;"));
		assertTrue(code, code.contains("p = new Pointer<Integer>(4);"));
		// 8 becomes index 2 and 12 becomes index 3, a quarter of each, and the plain dereference
		// reads index 0.
		assertTrue(code, code.contains("p.setValue( 2, 5 );"));
		assertTrue(code, code.contains("p.setValue( 3, 6 );"));
		// The call of ptrDestroy becomes free on the pointer.
		assertTrue(code, code.contains("p.free();"));
		assertTrue(code, code.contains("return p.getValue( 0 );"));
	}

	@Test
	public void constantsAreFoldedOnlyWhereTheirWholeValueAllows() {
		// b = a + 2^32; c = a * (2^32 + 1); return b + c
		Application prg = program(function(Type.Integer, new String[] { "a" },
				set("b", op(ref("a"), IntegerOp.Add, new IntConstant(1L << 32))),
				set("c", op(ref("a"), IntegerOp.Mul, new IntConstant((1L << 32) + 1))),
				new RetStmt(op(ref("b"), IntegerOp.Add, ref("c")))));
		u.phase(new VariableLinker(u), prg);
		u.phase(new ExprNormalizer(u), prg);
		String code = code(prg);
		// 1L << 32 is 4294967296 and (1L << 32) + 1 is 4294967297. Cut to int they would be 0 and
		// 1, making a + 0 and a * 1, which look like identities, so the full values must survive
		// normalizing.
		assertTrue(code, code.contains("b = (a + 4294967296);"));
		assertTrue(code, code.contains("c = (a * 4294967297);"));
	}

	/** A copy is known only where it holds on every path: past a loop, and on entering one. */
	@Test
	public void copiesArePropagatedOnlyWhereTheyHoldOnEveryPath() {
		// b = a; while (a < 3) { b = d; a = a + 1; } return b
		Statement loop = new WhileStmt(new CompareExpr(ref("a"), new IntConstant(3), CompareOp.LOWER),
				new BlockStmt(new ArrayList<>(Arrays.asList(set("b", ref("d")), set("a", op(ref("a"), IntegerOp.Add, new IntConstant(1)))))));
		Application whileLoop = program(function(Type.Integer, new String[] { "a", "d" }, set("b", ref("a")), loop,
				new RetStmt(ref("b"))));
		// The message argument is evaluated first, so propagate runs before the code is searched.
		assertTrue(code(propagate(whileLoop)), code(whileLoop).contains("return b;"));
		// do { b = a + 1; a = b; } while (a < 3); return a
		Statement doLoop = new DoWhile(new BlockStmt(new ArrayList<>(Arrays.asList(set("b", op(ref("a"), IntegerOp.Add, new IntConstant(1))),
				set("a", ref("b"))))), new CompareExpr(ref("a"), new IntConstant(3), CompareOp.LOWER));
		// On first entry a is the parameter, not the copy of b, so b = (a + 1) must keep reading
		// a.
		Application doWhile = program(function(Type.Integer, new String[] { "a", "b" }, doLoop, new RetStmt(ref("a"))));
		assertTrue(code(propagate(doWhile)), code(doWhile).contains("b = (a + 1);"));
	}

	private Application propagate(Application prg) {
		u.phase(new VariableLinker(u), prg);
		u.phase(new CopyPropagator(u), prg);
		return prg;
	}

	@Test
	public void theStatementAfterALoopIsNotPartOfItsComment() {
		// The loop body is a single assignment, not a block.
		Statement loop = new WhileStmt(new CompareExpr(ref("a"), new IntConstant(3), CompareOp.LOWER),
				set("a", op(ref("a"), IntegerOp.Add, new IntConstant(1))));
		Application prg = program(function(Type.Integer, new String[] { "a" }, loop, new RetStmt(ref("a"))));
		u.phase(new VariableLinker(u), prg);
		// The lambda gives every statement the info text, so each one gets a comment.
		String code = code(prg, stmt -> "info");
		// The return starts its own line at six spaces, outside the loop's comment.
		assertTrue(code, code.contains("\n      return a;"));
	}

	@Test
	public void aPhaseWithoutArtefactWritesNoneAndTheNextIsNumberedOn() {
		Application prg = program(function(Type.Integer, new String[] {}, new RetStmt(new IntConstant(0))));
		// Does nothing and declares no artefact.
		u.phase(new Phase(u) {
			@Override
			public String getDescription() {
				return "nothing";
			}

			@Override
			public boolean process(Application app) {
				return true;
			}

			@Override
			public ArtefactType outArtefact() {
				return ArtefactType.NONE;
			}
		}, prg);
		u.phase(new StmtNormalizer(u), prg);
		// The empty phase took number 0, so the normalizer is 1, and only its artefact exists.
		assertEquals(Arrays.asList("program.1.StmtNormalizer.code"), Arrays.asList(dir.getRoot().list()));
	}
}
