/*
 * Replaces stack-frame pointer arithmetic in one function with accesses to local arrays. The
 * constructor turns the given byte offsets of array starts into arrays laid out in 4-byte
 * elements, registers them with the function and indexes them by starting element. During the
 * visit, a dereference of locPtr plus a constant becomes the first element of the array starting
 * there. The same sum outside a dereference becomes the address of that element.
 */
package reduction;

import cfg.Assignable;
import cfg.IntConstant;
import cfg.IrItr;
import cfg.IrReplaceExprTraverser;
import cfg.IrType;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.function.PrgFunction;
import cfg.function.argument.FuncVariables;
import cfg.matcher.VarIntopConstMatcher;
import cfg.statement.AssignmentStmt;
import cfg.unlinker.HllVariable;
import cfg.variable.Array;
import cfg.variable.ArrayAccess;
import cfg.variable.VariablePtrDeref;
import cfg.variable.VariablePtrOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PtrArrayReplacer extends IrReplaceExprTraverser<Void> {

	public static void process(PrgFunction body, Set<Long> set) {
		PtrArrayReplacer par = new PtrArrayReplacer(body, set);
		par.visit(body, null);
	}

	private final String locVarPrefix = "loc";
	// element size in bytes
	private final int typesize = 4;
	private PrgFunction func = null;
	/**
	 * Maps a starting element index (byte offset divided by typesize) to the array that begins
	 * there.
	 */
	private Map<Long, Array> arrayMap = new HashMap<Long, Array>();

	public PtrArrayReplacer(PrgFunction func, Set<Long> arraySet) {
		this.func = func;
		createArrayInfo(arraySet);
	}

	private void createArrayInfo(Set<Long> set) {
		ArrayList<Long> starts = new ArrayList<Long>(set);
		Collections.sort(starts);

		// With no start offsets no arrays are created, so the arrayMap lookups below have nothing
		// to find.
		if (starts.isEmpty()) {
			return;
		}

		assert (starts.get(starts.size() - 1) < func.getStacksize());
		// The stack size is appended as an end marker so the last array reaches the end of the
		// frame.
		starts.add((long) func.getStacksize());

		for (int i = 0; i < starts.size(); i++) {
			long s = starts.get(i);
			assert(s % typesize == 0);
			// Every offset, the end marker included, must be a multiple of typesize and is
			// converted to element units.
			starts.set(i, s/typesize);
		}

		ArrayList<Long> lengths = new ArrayList<Long>(starts.size() - 1);

		// Each length is the gap to the next start; e.g. offsets {0, 8} with stack size 20 give
		// starts 0, 2, 5 and lengths 2 and 3.
		for (int i = 0; i < starts.size() - 1; i++) {
			long a = starts.get(i);
			long b = starts.get(i + 1);
			lengths.add(b - a);
		}
		starts.remove(starts.size() - 1);


		createLocalArrays(starts, lengths);
	}

	private void createLocalArrays(ArrayList<Long> starts,
			ArrayList<Long> lengths) {
		assert (starts.size() == lengths.size());
		for (int i = 0; i < starts.size(); i++) {
			long s = starts.get(i);
			// Arrays are named with the prefix plus their starting element index, e.g. loc0 and
			// loc2 for the example above.
			Array a = new Array(new HllVariable(locVarPrefix + s), s, lengths.get(i));
			arrayMap.put(s, a);
			func.addArray(a);
		}
	}

	@Override
	protected void visitAssignmentStmt(final AssignmentStmt obj, Void arg) {
		List<Assignable> dest = obj.getDestination();		
		for (int i = 0; i < dest.size(); i++) {
			// Destinations that dereference a pointer are rewritten directly in the list before
			// the rest of the statement is visited.
			if (dest.get(i).getIrType() == IrType.VariablePtrDeref) {
				//FIXME this cast is not always valid
				dest.set(i, (Assignable) 
						visitVariablePtrDeref((VariablePtrDeref) dest.get(i), null));
			}
		}
		super.visitAssignmentStmt(obj, null);
	}
	
	@Override
	protected Expression visitVariablePtrDeref(VariablePtrDeref obj, Void arg) {
		VarIntopConstMatcher vc = new VarIntopConstMatcher();
		vc.parse(new IrItr(obj.getExpression()));
		// Example: *(locPtr + 8) gives index 8 / 4 = 2 and becomes element 0 of the array starting
		// at element 2; only offsets that are exactly an array start resolve.
		if (!vc.hasError() && vc.getVar() == FuncVariables.locPtr) {
			if (vc.getOp() != IntegerOp.Add) {
				throw new RuntimeException("Expect addition");
			}
			long index = vc.getValue();
			assert(index % typesize == 0);
			index /= typesize;
			
			Array array = arrayMap.get(index);
			assert (array != null);
			
			return new ArrayAccess(array, new IntConstant(0));
		}

		return super.visitVariablePtrDeref(obj, arg);
	}
	
	@Override
	protected Expression visitIntegerExpr(IntegerExpr obj, Void arg) {
		VarIntopConstMatcher vc = new VarIntopConstMatcher();
		vc.parse(new IrItr(obj));
		// The bare address locPtr + c becomes &(array[0]), the address of the first element of the
		// array starting at c / typesize.
		if (!vc.hasError() && vc.getVar() == FuncVariables.locPtr) {
			if (vc.getOp() != IntegerOp.Add) {
				throw new RuntimeException("Expect addition");
			}
			long index = vc.getValue();
			assert(index % typesize == 0); 
			index /= typesize;
			
			Array array = arrayMap.get(index);
			assert (array != null);
			ArrayAccess acc = new ArrayAccess(array, new IntConstant(0));
			return new VariablePtrOf(acc);
		}
		return super.visitIntegerExpr(obj, arg);
		
	}
	
}
