/*
 * Links variable references inside single basic blocks. While walking a block's statements in
 * order, it records each SSA definition in a fresh per-block RegSymTable. Each unlinked or killed
 * reference is replaced with the block's latest definition of that name, if one exists. A call to
 * a linked function invalidates the names the knowledge base lists as killed by the callee. After
 * a block's body, the phi operands it supplies to its successors are linked against its end state.
 * The tables remain afterwards for getVariable.
 */
package cfg.linker;

import cfg.IrReplaceExprTraverser;
import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.expression.Expression;
import cfg.expression.VariableKilled;
import cfg.expression.VariableRefUnlinked;
import cfg.function.Function;
import cfg.function.PrgFunction;
import cfg.statement.PhiStmt;
import cfg.variable.SsaVariable;
import cfg.variable.VariableName;

import java.util.HashMap;

import knowledge.KnowKilledByFunction;
import knowledge.KnowledgeBase;

/**
 * Replaces unlinked SsaVariables with the appropriate linked ones
 */
public class IntraBbVariableLinker extends IrReplaceExprTraverser<Void> {

	/**
	 * One table per visited block, kept after the pass. getVariable requires the block to have
	 * been visited, since it dereferences the table without a check.
	 */
	private HashMap<BasicBlock, RegSymTable> sym = new HashMap<BasicBlock, RegSymTable>();
	/**
	 * This is the block currently being walked and is null between blocks. visitBasicBlock asserts
	 * it is null on entry, which rejects nested block visits.
	 */
	private BasicBlock bb = null;
	private KnowledgeBase kb;

	private boolean linkUnlinked;
	private boolean linkKilled;

	static public void process(PrgFunction func, KnowledgeBase kb, boolean linkUnlinked, boolean linkKilled) {
		new IntraBbVariableLinker(kb, linkUnlinked, linkKilled).visit(func, null);
	}

	public IntraBbVariableLinker(KnowledgeBase kb, boolean linkUnlinked, boolean linkKilled) {
		this.kb = kb;
		this.linkUnlinked = linkUnlinked;
		this.linkKilled = linkKilled;
		// With both flags off the pass would replace nothing, so at least one must be set.
		assert ((linkUnlinked == true || linkKilled == true));
	}

	// returns null if no definition is found in the block
	public Expression getVariable(BasicBlock block, VariableName name) {
		if (sym.get(block).hasDefinition(name)) {
			return sym.get(block).getAsExpr(name);
		} else {
			return null;
		}
	}

	@Override
	protected void visitPhiStmt(PhiStmt phi, Void param) {
		// have to overwrite it since linking in phi blocks would be wrong.
		// these will be treated separately.
		visit(phi.getVarname(), param);
	}

	@Override
	protected void visitBasicBlock(BasicBlock block, Void dummy) {
		assert (bb == null);
		// A fresh table per block keeps definitions from leaking between blocks in this pass.
		sym.put(block, new RegSymTable());
		bb = block;
		super.visitBasicBlock(block, dummy);
		// This runs before bb is cleared, so successor phi operands see this block's definitions
		// as they stand at its end.
		visitFollowingPhi(block);
		bb = null;
	}

	private void visitFollowingPhi(BasicBlock pred) {
		for (BbEdge edge : pred.getOutlist()) {
			for (PhiStmt phi : edge.getDst().getPhis()) {
				Expression expr = phi.getOption().get(pred.getId());
				assert (expr != null);
				expr = visitExpression(expr, null);
				phi.getOption().put(pred.getId(), expr);
			}
		}
	}

	@Override
	protected void visitSsaVariable(SsaVariable var, Void param) {
		// A later definition of the same name replaces the earlier entry, so later references in
		// the block get the newest version.
		sym.get(bb).def(var.getName(), var);
		super.visitSsaVariable(var, param);
	}

	@Override
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked expr, Void param) {
		if (linkUnlinked) {
			SymTable symtab = sym.get(bb);
			if (symtab.hasDefinition(expr.getName()))
				return symtab.getAsExpr(expr.getName());
			else
				return super.visitVariableRefUnlinked(expr, param);
		} else {
			return super.visitVariableRefUnlinked(expr, param);
		}
	}

	@Override
	protected Expression visitVariableKilled(VariableKilled expr, Void param) {
		if (linkKilled) {
			SymTable symtab = sym.get(bb);
			if (symtab.hasDefinition(expr.getName()))
				return symtab.getAsExpr(expr.getName());
			else
				return super.visitVariableKilled(expr, param);
		} else {
			return super.visitVariableKilled(expr, param);
		}
	}

	@Override
	protected Expression visitCallExprLinked(CallExprLinked expr, Void param) {
		// The callee's kills are applied only after the call's own subexpressions are visited, so
		// its arguments still see the definitions from before the call.
		Expression ret = super.visitCallExprLinked(expr, param);

		// kill all variable killed by func
		KnowKilledByFunction killedDb = (KnowKilledByFunction) this.kb.getEntry(KnowKilledByFunction.class);
		SymTable symtab = sym.get(bb);
		Function func = expr.getFunc();
		// After this, a later reference to a killed name resolves to whatever killAll stored for
		// it, tied to func.
		symtab.killAll(killedDb.getKilled(func), func);

		return ret;
	}

	@Override
	protected Expression visitCallExprUnlinked(CallExprUnlinked expr, Void param) {
		throw new RuntimeException("Not yet implemented");
	}

	@Override
	protected Expression visitCallExprPointer(CallExprPointer expr, Void param) {
		throw new RuntimeException("Not yet implemented");
	}

}
