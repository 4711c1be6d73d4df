package phases.cfg;

import cfg.Application;
import cfg.function.PrgFunction;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import reduction.ExpressionReduction;
import reduction.MemoryModelEnforcer;
import reduction.StmtDeleter;
import reduction.UnusedVariableRemover;

/**
 * Inlines expressions and removes dead statements of each function until a
 * fix point is reached.
 * 
 */
public class SsaReduce extends Phase {

	/**
	 * Accumulates over every function and every call of process, never reset.
	 */
	private int removed = 0;

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public SsaReduce(Upcompiler upcompiler) {
		super(upcompiler);
	}

	/**
	 * Get statement removal counter.
	 * 
	 * @return number of removed statements
	 */
	public final int getRemoved() {
		return removed;
	}

	@Override
	public String getDescription() {
		return "inlining expressions, remove dead stmts";
	}

	@Override
	public boolean process(Application application) {
		for (PrgFunction func : application.getFunctions()) {
			// One memory model per function, shared by all fixed-point iterations for that
			// function.
			MemoryModelEnforcer mm = new MemoryModelEnforcer(application); 
			
			for (;;) {
				// Cleared here and again before dead-variable removal, so neither step sees
				// entries left by the other.
				application.getKb().clear();
				
				// step 9b: expression reduction: propagate usage of array variable into the statements using it
				ExpressionReduction.reduce(func, mm, application.getKb());

				// step 9e: remove all the complex expressions with explicit hard coded reference
				// (those were explicitly defined in step 9a and aren't required any longer)
				application.getKb().clear();
				UnusedVariableRemover.process(func, application.getKb());

				// step 9f: perform actual statement deletion
				int cnt = StmtDeleter.process(func, application.getKb());
				removed += cnt;
				
				// An empty branch means another iteration.
				if (cnt > 0) {
					// statements deleted, they may have introduced new unused statements
					// restart process until a fix point has been reached
				} else {
					// fix point reached
					break;
				}
			}
			
			// Runs only with assertions enabled; it must delete nothing, because the loop stopped
			// on a deletion that returned zero.
			assert StmtDeleter.process(func, application.getKb()) == 0;
		}
		application.getKb().clear();

		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
