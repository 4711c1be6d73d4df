package phases.cfg;

import cfg.Application;
import cfg.function.PrgFunction;
import cfg.linker.InterBbVariableLinker;
import cfg.linker.IntraBbVariableLinker;
import cfg.linker.PhiInserter;

import graph.DominanceFrontier;
import graph.Dominator;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Links variables of each function and inserts phi functions where needed.
 * 
 */
public class VariableLinker extends Phase {
	
	/**
	 * Both flags are passed unchanged to the intra-block and the inter-block linker.
	 */
	private boolean linkUnlinked;		// true: link unlinked assignments
	private boolean linkKilled;			// true: link killed assignments
	
	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public VariableLinker(Upcompiler upcompiler, boolean linkUnlinked, boolean linkKilled) {
		super(upcompiler);
		this.linkUnlinked = linkUnlinked;
		this.linkKilled = linkKilled;
	}

	@Override
	public String getDescription() {
		return "linking variables, inserting phi functions whenever needed";
	}

	@Override
	public boolean process(Application application) {

		// Each function is linked independently on its own graph.
		for (PrgFunction func : application.getFunctions()) {
			
			// step 5a: calculate Dominator for each basic block
			Dominator dominator = new Dominator<>(
					func.getGraph());
			// The dominance frontier is built from these dominators, so this must run first.
			dominator.calc();

			// step 5b: calculate Dominance Frontier for each basic block
			DominanceFrontier dominanceFrontier = new DominanceFrontier<>(
					func.getGraph(), dominator.getDom());
			// Phi placement depends on the frontier, so this precedes PhiInserter.
			dominanceFrontier.calc();

			// step 5c: insert phi functions
			new PhiInserter(func, dominanceFrontier).doWork();

			// step 6a: scan basic blocks and link variables
			IntraBbVariableLinker ibvl = new IntraBbVariableLinker(application.getKb(),linkUnlinked, linkKilled);
			// Intra-block linking runs first; its visitor is then handed to the inter-block
			// linker.
			ibvl.visit(func, null);
			
			// step 6b: link statements within all basic blocks with their dependencies
			InterBbVariableLinker.link(ibvl, dominator.getDom(), func, linkUnlinked, linkKilled);
		}

		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
