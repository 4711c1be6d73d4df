/*
 * Links references across blocks that the per-block pass left unresolved. Each one is bound to the
 * nearest definition found by walking up the immediate-dominator map. The per-block symbol tables
 * of an IntraBbVariableLinker are queried through getVariable, and the block being visited travels
 * as the traversal parameter. Phi operands are skipped during normal statement traversal. After
 * each block they are resolved once per predecessor, because an operand's value comes from the
 * edge it arrives on.
 */
package cfg.linker;

import cfg.IrReplaceExprTraverser;
import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.expression.Expression;
import cfg.expression.VariableKilled;
import cfg.expression.VariableRefUnlinked;
import cfg.function.Function;
import cfg.function.PrgFunction;
import cfg.statement.PhiStmt;
import cfg.variable.VariableName;

import java.util.HashMap;

/**
 * Replaces unlinked SsaVariables with the appropriate linked ones
 */
public class InterBbVariableLinker extends IrReplaceExprTraverser<BasicBlock> {

	private IntraBbVariableLinker link;
	private HashMap<BasicBlock, BasicBlock> idom;
	private PrgFunction func;
	private boolean linkUnlinked;
	private boolean linkKilled;

	static public void link(IntraBbVariableLinker link, HashMap<BasicBlock, BasicBlock> idom, Function func, boolean linkUnlinked, boolean linkKilled) {
		new InterBbVariableLinker(link, idom, linkUnlinked, linkKilled).visit(func, null);
	}

	public InterBbVariableLinker(IntraBbVariableLinker link, HashMap<BasicBlock, BasicBlock> idom, boolean linkUnlinked, boolean linkKilled) {
		this.link = link;
		this.idom = idom;
		this.linkUnlinked = linkUnlinked;
		this.linkKilled = linkKilled;
	}

	@Override
	protected void visitPrgFunction(PrgFunction func, BasicBlock param) {
		assert (this.func == null);
		this.func = func;
		super.visitPrgFunction(func, param);
		assert (this.func == func);
		this.func = null;
	}

	@Override
	protected void visitBasicBlock(BasicBlock bb, BasicBlock param) {
		assert (param == null);
		// The block itself becomes the parameter so the variable visitors know where their lookups
		// start. The null assert means blocks are only entered directly from a function.
		super.visitBasicBlock(bb, bb);
		visitFollowingPhi(bb);
	}

	@Override
	protected void visitPhiStmt(PhiStmt phi, BasicBlock param) {
		// have to overwrite it since linking in phi blocks would be wrong.
		// these will be treated separately.
	}

	private void visitFollowingPhi(BasicBlock pred) {
		for (BbEdge edge : pred.getOutlist()) {
			for (PhiStmt phi : edge.getDst().getPhis()) {
				// Each phi keeps one option keyed by predecessor id. This edge's operand is linked
				// in the context of pred, whose definitions flow along the edge.
				Expression expr = phi.getOption().get(pred.getId());
				assert (expr != null);
				expr = visitExpression(expr, pred);
				phi.getOption().put(pred.getId(), expr);
			}
		}
	}

	@Override
	protected Expression visitVariableRefUnlinked(VariableRefUnlinked expr, BasicBlock param) {
		if (linkUnlinked) {
			// The lookup starts at the immediate dominator rather than at param itself, because
			// definitions inside param were already handled by the per-block pass. For phi
			// operands that pass used pred's end state.
			Expression ret = getVariable(idom.get(param), expr.getName());
			assert (ret != null);
			return ret;
		} else {
			return super.visitVariableRefUnlinked(expr, param);
		}
	}

	@Override
	protected Expression visitVariableKilled(VariableKilled expr, BasicBlock param) {
		if (linkKilled) {
			Expression ret = getVariable(idom.get(param), expr.getName());
			assert (ret != null);
			return ret;
		} else {
			return super.visitVariableKilled(expr, param);
		}
	}

	// walks up the dominator tree; falls back to an unlinked reference if no definition is found
	private Expression getVariable(BasicBlock block, VariableName name) {
		BasicBlock curr = block;
		while (curr != null) {
			// The queried table holds a block's state at its end, including any kills from calls,
			// so the definition found is the one that reaches out of curr.
			Expression ret = link.getVariable(curr, name);
			if (ret != null)
				return ret;
			else
				curr = idom.get(curr);
		}

		return new VariableRefUnlinked(name);
	}

}
