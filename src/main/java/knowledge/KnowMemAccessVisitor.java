/*
 * Classifies the memory accesses of one statement. The visit must start at a statement:
 * visitStatement records it and starts on the read side, and an assignment visits its source as a
 * read and its destination as a write. Accesses with a determinable base and offset become 4-byte
 * MemAccess records. Other dereferences and array accesses set a dynamic flag, and every call sets
 * both dynamic flags.
 */
package knowledge;

import cfg.IntConstant;
import cfg.IrItr;
import cfg.IrTraverser;
import cfg.expression.CallExpr;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.matcher.VarAndOffsetMatcher;
import cfg.statement.AssignmentStmt;
import cfg.statement.Statement;
import cfg.variable.ArrayAccess;
import cfg.variable.GlobalVariable;
import cfg.variable.StackVariable;
import cfg.variable.VariablePtrDeref;
import cfg.variable.VariablePtrOf;

import java.util.LinkedList;
import java.util.List;

class KnowMemAccessVisitor extends IrTraverser<Void, Boolean> {

	private boolean dynamicRead = false;
	private boolean dynamicWrite = false;
	private List<MemAccess> staticReads = new LinkedList<>();
	private List<MemAccess> staticWrites = new LinkedList<>();
	/**
	 * Set once per instance; KnowMemAccess compares it to decide whether the cached result
	 * applies.
	 */
	private Statement stmt = null;

	public Statement getStmt() {
		return stmt;
	}

	public List<MemAccess> getStaticReads() {
		return staticReads;
	}

	public List<MemAccess> getStaticWrites() {
		return staticWrites;
	}

	public boolean getDynamicRead() {
		return dynamicRead;
	}

	public boolean getDynamicWrite() {
		return dynamicWrite;
	}

	private void accessDynamicMemory(Boolean isWrite) {
		assert (isWrite != null);
		if (isWrite)
			dynamicWrite = true;
		else
			dynamicRead = true;
	}

	@Override
	protected Void visitVariablePtrOf(VariablePtrOf ptr, Boolean isWrite) {
		// Taking an address only reads, because the pointed-to memory itself is not accessed.
		assert (!isWrite);

		switch (ptr.getExpression().getIrType()) {
		case VariableArray:
			// Only visit the index of the array
			ArrayAccess arr = (ArrayAccess) ptr.getExpression();
			// Only the index is visited, so &a[i] records no access to a, but it still records the
			// accesses made while computing i.
			return visit(arr.getIndex(), isWrite);
		default:
			// Use default behavior
			return visit(ptr.getExpression(), isWrite);

		}
	}

	@Override
	protected Void visitVariableArrayAccess(ArrayAccess arr, Boolean isWrite) {
		// FIXME Only handling 32 bit wide, non cached arrays
		// and only with a given offset

		// Handle static access
		if (arr.getIndex() instanceof IntConstant) {
			// A constant index is scaled by 4 bytes per element, so index 3 gives offset 12 from
			// the array base.
			accessStaticMemory(arr.getBase(),
					((IntConstant) arr.getIndex()).getValue() * 4L, isWrite);
		} else {
			// Handle a dynamic access
			accessDynamicMemory(isWrite);
		}

		// Base and index are visited as reads, since forming the address only reads them even when
		// the element is written.
		return super.visitVariableArrayAccess(arr, false);

	}

	@Override
	protected Void visitVariablePtrDeref(VariablePtrDeref deref,
			Boolean isWrite) {
		VarAndOffsetMatcher m = new VarAndOffsetMatcher();
		// The matcher tries to read the address as a variable plus a constant offset; on failure
		// the location is unknown.
		m.parse(new IrItr(deref.getExpression()));

		if (m.hasError()) {
			// Handle a dynamic access
			accessDynamicMemory(isWrite);
		} else {
			// Static access
			accessStaticMemory(m.getVar(), m.getOffset(), isWrite);
		}

		return super.visitVariablePtrDeref(deref, false);
	}

	private void accessStaticMemory(Object base, long offset, Boolean isWrite) {
		// FIXME Assuming 32 bit gloabl variables
		MemAccess m = new MemAccess();
		m.base = base;
		m.offset = offset;
		// Every static record is 4 bytes wide, which MemAccess.mayOverlap uses for its range
		// checks.
		m.size = 4;

		assert (isWrite != null);
		if (isWrite)
			staticWrites.add(m);
		else
			staticReads.add(m);
	}

	@Override
	protected Void visitStackVariable(StackVariable stack, Boolean isWrite) {
		assert (false);
		accessDynamicMemory(isWrite);
		return super.visitStackVariable(stack, isWrite);
	}

	@Override
	protected Void visitGlobalVariable(GlobalVariable glob, Boolean isWrite) {
		// A global is keyed by its segment, with its address as the offset, so globals in one
		// segment compare by address range.
		accessStaticMemory(glob.getSegment(), glob.getAddress(), isWrite);
		return super.visitGlobalVariable(glob, isWrite);
	}

	@Override
	protected Void visitCallExprLinked(CallExprLinked expr, Boolean param) {
		return visitCall(expr);
	}

	@Override
	protected Void visitCallExprUnlinked(CallExprUnlinked expr, Boolean param) {
		return visitCall(expr);
	}

	@Override
	protected Void visitCallExprPointer(CallExprPointer expr, Boolean param) {
		return visitCall(expr);
	}

	/**
	 * A call counts as reading and writing unknown memory, and its arguments are not visited.
	 */
	private Void visitCall(CallExpr expr) {
		// FIXME Be more precise
		dynamicWrite = true;
		dynamicRead = true;
		return null;
	}

	@Override
	protected Void visitStatement(Statement stmt, Boolean dummy) {
		assert (dummy == null);
		// A second statement visit on the same instance fails here, which is why KnowMemAccess
		// creates a new visitor for each statement.
		assert (this.stmt == null);

		this.stmt = stmt;
		super.visitStatement(stmt, false);

		return null;
	}

	@Override
	protected Void visitAssignmentStmt(AssignmentStmt assignment, Boolean dummy) {
		assert (!dummy);

		visit(assignment.getSource(), false);
		// Passing true marks accesses reached through the destination as writes, while address
		// operands of dereferences and arrays are revisited as reads.
		visit(assignment.getDestination(), true);

		return null;
	}
}
