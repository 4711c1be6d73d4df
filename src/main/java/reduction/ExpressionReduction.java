/*
 * Inlines definitions into their uses while walking the IR. Each linked variable reference is
 * resolved to its defining statement through KnowOwner. If that statement is an assignment that
 * may move to the current statement, and either its source costs nothing or only one statement
 * uses it, the reference is replaced by a copy of the source. If it is a phi whose options all
 * reference one variable, the reference is replaced by a reference to that variable.
 */
package reduction;

import cfg.Assignable;
import cfg.IrElement;
import cfg.IrReplaceExprTraverser;
import cfg.IrType;
import cfg.basicblock.BasicBlock;
import cfg.expression.Expression;
import cfg.expression.VariableRefLinked;
import cfg.statement.Assignment;
import cfg.statement.AssignmentStmt;
import cfg.statement.PhiStmt;
import cfg.statement.Statement;
import cfg.variable.Variable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import knowledge.KnowOwner;
import knowledge.KnowReferencees;
import knowledge.KnowledgeBase;

public class ExpressionReduction extends IrReplaceExprTraverser<Void> {

	public static void reduce(IrElement body, MemoryModelEnforcer mm,
			KnowledgeBase kb) {
		ExpressionReduction er = new ExpressionReduction(mm, kb);
		er.visit(body, null);
	}

	private MemoryModelEnforcer mm;
	/**
	 * bb and stmt hold the block and statement being visited; they are set on entry and cleared on
	 * exit, the asserts forbid nesting, and checkAssignment needs both to bound the move.
	 */
	private BasicBlock bb = null;
	private Statement stmt = null;
	private KnowledgeBase kb;

	public ExpressionReduction(MemoryModelEnforcer mm, KnowledgeBase kb) {
		this.mm = mm;
		this.kb = kb;
	}
	
	@Override
	protected void visitBasicBlock(BasicBlock obj, Void arg) {
		assert (bb == null);
		bb = obj;
		super.visitBasicBlock(obj, arg);
		bb = null;
	}

	@Override
	protected void visitStatement(Statement obj, Void arg) {
		assert (stmt == null);
		stmt = obj;
		super.visitStatement(obj, arg);
		stmt = null;
	}

	@Override
	protected Expression visitVariableRefLinked(VariableRefLinked obj,
			Void arg) {
		KnowOwner ko = kb.getEntry(KnowOwner.class);
		Statement owner = ko.getVarOwner(obj.getReference());
		assert (!ko.getExprOwner(obj).isDeleted());
		// A use whose defining statement was deleted cannot be resolved, so it is reported as an
		// error instead of being kept.
		if (owner.isDeleted()) {
			throw new RuntimeException("Expression depends on deleted statement: " + ko.getExprOwner(obj));
		}
		switch (owner.getIrType()) {
		case AssignmentStmt:
			return checkAssignment(obj, owner);
		case PhiStmt:
			return checkPhi(obj, owner);
		default:
			throw new RuntimeException("Unhandled type: " + owner.getIrType());
		}

	}

	private Expression checkPhi(VariableRefLinked obj, Statement owner) {
		// Example: a phi with options {x, x} yields a new reference to x; options {x, y}, or any
		// option that is not a linked reference, leave obj unchanged.
		PhiStmt phi = (PhiStmt) owner;
		// skip reduction of unhandled phis
		if (phi.getOption().isEmpty()) {
			return obj;
		}
		// if phi sources are not all variable references, skip reduction
		ArrayList<Expression> alv = new ArrayList<Expression>(phi.getOption()
				.values());
		if (alv.get(0).getIrType() != IrType.VariableRefLinked) {
			return obj;
		}
		VariableRefLinked vrl = (VariableRefLinked) alv.get(0);
		for (int i = 1; i < alv.size(); i++) {
			if (alv.get(i).getIrType() != IrType.VariableRefLinked) {
				return obj;
			}
			VariableRefLinked vrl2 = (VariableRefLinked) alv.get(i);
			if (vrl.getReference() != vrl2.getReference()) {
				return obj;
			}
		}
		// if all sources are the same, replace with this source
		return new VariableRefLinked(vrl.getReference());
	}

	private Expression checkAssignment(VariableRefLinked obj, Statement owner) {
		AssignmentStmt assign = (AssignmentStmt) owner;
		// isMoveAllowed scans this block's code from the assignment onward and refuses when the
		// assignment contains a call, when stmt is not found after it in the block, or when a
		// memory access in between conflicts.
		if (assign == null
				|| !mm.isMoveAllowed(bb.getCode(), assign, stmt)) {
			return obj;
		}
		// inline only if the value is used once or the source costs nothing
		Set<Statement> strs = getAllReferencees(assign);
		// The reference being reduced is itself one of the uses, so an empty set means the
		// knowledge entries disagree.
		if (strs.size() <= 0) {
			throw new RuntimeException(
					"impossible combination, obj is referencing cmp: " + obj
							+ " <=> " + assign + " :: nr "
							+ owner.getNumber());
		}
		// Cost times extra uses: with 1 user any cost passes (x*0); with 3 users and cost 0 it
		// passes; with cost 2 and 2 users, 2*1 = 2 > 0 keeps the reference.
		if (InliningCostCalculator.getCost(assign.getSource())
				* (strs.size() - 1) > 0) {
			return obj;
		}

		// A fresh copy is inlined so the new tree is never shared with the assignment's source or
		// with other inlined uses.
		return ExprCopy.copy(assign.getSource());
	}

	private Set<Statement> getAllReferencees(Assignment assign) {
		HashSet<Statement> ret = new HashSet<Statement>();
		KnowReferencees kr = kb
				.getEntry(KnowReferencees.class);

		// Only plain variable destinations count; a HashSet counts a statement once even when it
		// uses the variable several times.
		for (Assignable a : assign.getDestination()) {
			if (a.getIrType() == IrType.Variable) {
				ret.addAll(kr.getReferencees((Variable) a));
			}
		}
		return ret;
	}

}
