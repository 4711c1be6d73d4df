package reduction;

import cfg.Condition;
import cfg.IrElement;
import cfg.IrStmtTraverser;
import cfg.basicblock.BasicBlock;
import cfg.expression.CompareExpr;
import cfg.expression.IfExpr;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.Statement;

import disassembler.diStorm3.DecomposedInst;

import java.util.Set;

import knowledge.KnowLinks;
import knowledge.KnowledgeBase;

/**
 * Replaces branch statements input by the right branch condition.
 * 
 * 
 * <pre>
 * (fl) nz_2 = NotEqual(...)     =>	( ) b = NotEqual(...)
 * (jmp) ,nz_2, 05eh		    =>		( ) jae 05eh
 * </pre>
 * 
 * 
 */
public class ConditionReduction extends IrStmtTraverser<Void, BasicBlock> {

	/**
	 * Knowledge base used for information retrieval
	 */
	private KnowledgeBase kb;

	/**
	 * Used for information on statement/expression move legality.
	 */
	private MemoryModelEnforcer mm;

	/**
	 * Ctor
	 * 
	 * @param kb
	 *            knowledge base
	 * @param mm
	 *            memory model
	 */
	public ConditionReduction(KnowledgeBase kb, MemoryModelEnforcer mm) {
		this.kb = kb;
		this.mm = mm;
	}

	@Override
	protected Void visitBasicBlock(BasicBlock in, BasicBlock d) {
		assert d == null;
		// The block becomes the context argument so statement visitors can reach its code; callers
		// must pass null.
		return super.visitBasicBlock(in, in);
	}

	@Override
	protected Void visitAssignmentStmt(AssignmentStmt cur, BasicBlock p) {
		// ignore all statements without an original instruction
		DecomposedInst original = cur.getOriginal();
		if (original == null) {
			// Statements without an original instruction are traversed unchanged.
			return super.visitAssignmentStmt(cur, p);
		}

		// test is the condition evaluation / calculation
		Condition cond = Condition.parse(original.getOpcode());

		// Opcodes that do not use a condition are traversed unchanged.
		if (cond == null) {
			return super.visitAssignmentStmt(cur, p);
		}

		switch (cur.getSource().getIrType()) {
		case IfExpr:
			IfExpr ifExpr = (IfExpr) cur.getSource();
			// For an IfExpr only the condition is replaced; its branches stay.
			Statement ref = getReferencedStmt(ifExpr.getCondition());

			if (ref != null) {
				// The new condition uses the operands of the referenced statement at this
				// position; if the memory model forbids that move, the whole pass aborts.
				if (!mm.isMoveAllowed(p.getCode(), ref, cur)) {
					throw new RuntimeException("move of statement/expression not allowed");
				}
				
				ifExpr.setCondition(ConditionParser.findExpression(cond, ref));
			}
			break;
		
		case CompareExpr:
			CompareExpr e = (CompareExpr)cur.getSource(); 

			Statement ref2 = getReferencedStmt(e);

			if (ref2 != null) {
				if (!mm.isMoveAllowed(p.getCode(), ref2, cur)) {
					throw new RuntimeException("move of statement/expression not allowed");
				}

				cur.setSource(ConditionParser.findExpression(cond, ref2));
			}
			break;
			
		default:
			throw new RuntimeException("Not yet implemented: " + cur.getSource());
		}

		// Handled statements are not traversed further.
		return null;
	}

	@Override
	protected Void visitJumpStmt(JumpStmt in, BasicBlock p) {

		Statement inRef = getReferencedStmt(in);

		if (inRef != null) {
			if (!mm.isMoveAllowed(p.getCode(), inRef, in)) {
				throw new RuntimeException("move of statement/expression not allowed");
			}

			// The condition is parsed only after the move check, so even an unconditional jump
			// with a link must pass it.
			Condition cond = Condition.parse(in.getOriginal().getOpcode());

			// not all jumps require reconstruction, e.g. unconditional jumps
			if (cond != null) {
				// check & parse reference
				assert cond != null;

				in.setExpression(ConditionParser.findExpression(cond, inRef));
			}
		}

		return null;
	}

	private Statement getReferencedStmt(IrElement in) {
		// Assumes the knowledge base holds a KnowLinks entry.
		Set stmtRef = kb.getEntry(KnowLinks.class).getLinks(in);

		Statement ref = null;
		// Exactly one link is needed: none leaves the element unchanged, more than one throws.
		switch (stmtRef.size()) {
		case 0:
			// do nothing, as no reference has been found
			break;
		case 1:
			ref = (Statement) stmtRef.iterator().next();
			break;
		default:
			throw new RuntimeException("Don't know how to handle multiple references: " + in);
		}
		
		return ref;
	}
}
