package phases.cfg;

import cfg.Application;
import cfg.function.argument.FuncReturnAppend;
import cfg.linker.FunctionLinker;
import cfg.linker.ReturnValueInserter;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import reduction.UnlinkedPhiDeleter;

/**
 * Links called functions and variables and reconstructs function return
 * values.
 * 
 */
public class FunctionVariableLinker extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public FunctionVariableLinker(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "linking (functions and variables), reconstructing return values";
	}

	/**
	 * Order matters: return values are appended only after calls are linked, and appended again
	 * after return-value inlining. The first linking links unlinked assignments; the last links
	 * killed assignments instead.
	 */
	@Override
	public boolean process(Application application) {
		// 8h. Link any called functions to the called basic blocks
		FunctionLinker.link(application);
		// 8i. add return value to function call assignments		
		FuncReturnAppend.process(application.getFunctions());
		
		// 8j. try to link variables again
		upcompiler.phase(new VariableLinker(upcompiler, true, false), application);
		// 8k. remove all unlinked references/phi functions (may exist without defining assignment)
		UnlinkedPhiDeleter.process(application);

		// 8l. inline return value if only assignment of return value is subsequent statement
		ReturnValueInserter.process(application);
		
		// 8m. retrigger handling of EAX function return values
		FuncReturnAppend.process(application.getFunctions());
		
		// 8n. try to link variables again
		upcompiler.phase(new VariableLinker(upcompiler, false, true), application);
    
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
