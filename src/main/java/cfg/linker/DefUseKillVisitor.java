/*
 * Traverses the IR one basic block at a time: visitBasicBlock sets the current block and fresh
 * sets, and the traverser's default descent then reaches definitions and references. A definition
 * goes into the block's kill set and records the block as a defining block of that name. A
 * reference counts as a use only if no earlier statement of the same block defined the name, which
 * relies on the traverser visiting statements in order. The maps are filled in place and read
 * afterwards through the getters.
 */
package cfg.linker;

import cfg.IrTraverser;
import cfg.basicblock.BasicBlock;
import cfg.expression.VariableKilled;
import cfg.expression.VariableRefUnlinked;
import cfg.statement.PhiStmt;
import cfg.variable.SsaVariable;
import cfg.variable.VariableName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects per block the upward-exposed uses and the defined names, and per name the defining
 * blocks (the "global names" pass of semi-pruned SSA). Every used name has an entry in getBlocks,
 * possibly empty.
 */
public class DefUseKillVisitor extends IrTraverser<Void, Void> {
	private Map<BasicBlock, HashSet<VariableName>> use = new HashMap<>();
	private Map<BasicBlock, HashSet<VariableName>> kill = new HashMap<>();
	private Map<VariableName, Set<BasicBlock>> blocks = new HashMap<>();
	/**
	 * Traversal has to enter through a basic block, since the use and kill lookups below are keyed
	 * on this field.
	 */
	private BasicBlock bb = null;

	public Map<BasicBlock, HashSet<VariableName>> getUse() {
		return use;
	}

	public Map<VariableName, Set<BasicBlock>> getBlocks() {
		return blocks;
	}

	@Override
	protected Void visitBasicBlock(BasicBlock block, Void param) {
		bb = block;
		use.put(block, new HashSet<VariableName>());
		kill.put(block, new HashSet<VariableName>());
		// Runs after the sets are created, because the child visits look them up through bb.
		super.visitBasicBlock(block, param);
		bb = null;
		return null;
	}

	/**
	 * Phi options belong to the predecessors, so only the defined variable is visited.
	 */
	@Override
	protected Void visitPhiStmt(PhiStmt phi, Void param) {
		visit(phi.getVarname(), param);
		return null;
	}

	@Override
	protected Void visitSsaVariable(SsaVariable var, Void param) {
		// Besides recording the definition, this set decides which later reads in the block still
		// count as upward-exposed.
		kill.get(bb).add(var.getName());
		getDefBlocks(var.getName()).add(bb);
		return null;
	}

	@Override
	protected Void visitVariableRefUnlinked(VariableRefUnlinked ref, Void param) {
		addUse(ref.getName());
		return null;
	}

	@Override
	protected Void visitVariableKilled(VariableKilled ref, Void param) {
		addUse(ref.getName());
		return null;
	}

	private void addUse(VariableName name) {
		// Example: in a block "x := 1; y := x" the read of x follows its kill, so x is not added
		// to use; in "y := x; x := 1" it is added.
		if (!kill.get(bb).contains(name))
			use.get(bb).add(name);
		// Called only for its side effect, so a name that is read but never defined still maps to
		// an empty set in blocks.
		getDefBlocks(name);
	}

	private Set<BasicBlock> getDefBlocks(VariableName name) {
		Set<BasicBlock> set = blocks.get(name);
		if (set == null) {
			set = new HashSet<>();
			blocks.put(name, set);
		}
		return set;
	}
}
