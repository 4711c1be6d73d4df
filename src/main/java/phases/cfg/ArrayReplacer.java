package phases.cfg;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import reduction.ArrayVarReplacer;
import reduction.UnlinkedPhiDeleter;

/**
 * Replaces array accesses with constant index by local variables.
 * 
 * Links the new variables, deletes unlinked phi functions and reduces the
 * SSA code. Repeats until the reduction removes no more statements.
 * 
 */
public class ArrayReplacer extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public ArrayReplacer(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "replace arrays with variables";
	}

	@Override
	public boolean process(Application application) {
		SsaReduce ssaReduce;
		
		do {
			// Each pass starts with an empty knowledge base, so no entry computed before the
			// previous pass removed statements is reused.
			application.getKb().clear();
			
			// step 9a: create variables for constant array accesses
			ArrayVarReplacer.process(application, "lar");
			
			// step 9b: link array accesses
			upcompiler.phase(new VariableLinker(upcompiler, true, false), application);
			
			// step 9c: delete all unlinked phi functions
			UnlinkedPhiDeleter.process(application);
			
			// step 9d: expression reduction: propagate usage of array variable into the statements using it
			ssaReduce = new SsaReduce(upcompiler);
			// A new SsaReduce each pass makes getRemoved count only this pass; the loop ends on
			// the first pass that removes nothing.
			upcompiler.phase(ssaReduce, application);
			
			// repeat step 9 while statements got removed
		} while (ssaReduce.getRemoved() != 0);
		
		// Leave the knowledge base empty for the following phase.
		application.getKb().clear();
		
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
