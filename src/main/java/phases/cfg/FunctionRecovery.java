package phases.cfg;

import cfg.Application;
import cfg.function.PrgFunction;
import cfg.function.argument.ActualArgumentInserter;
import cfg.function.argument.ArgumentPtrReplacer;
import cfg.function.argument.EspEbpReplacer;
import cfg.function.argument.FunctionArgumentCounter;

import java.util.Set;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import reduction.PtrArrayReplacer;

/**
 * Recovers function parameters and replaces stack accesses with arrays.
 * 
 * Afterwards the variables are linked again.
 * 
 */
public class FunctionRecovery extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public FunctionRecovery(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "parameter handling, replacement of stack with arrays";
	}

	@Override
	public boolean process(Application application) {
		// 7. Determine number of arguments for each function
		FunctionArgumentCounter.process(application.getFunctions());

		// Argument counts exist for every function before any function's stack accesses are
		// replaced.
		for (PrgFunction func : application.getFunctions()) {
			// 8a: Replace ESP/EBP relative memory accesses with ESP_ & EBP_ arrays
			Set set = EspEbpReplacer.process(func);
			// The set from EspEbpReplacer is extended in place, so PtrArrayReplacer receives both
			// the stack arrays and the inserted actual arguments.
			set.addAll(ActualArgumentInserter.process(func));
			
			// 8f. Replace static pointer expressions with arrays
			PtrArrayReplacer.process(func, set);
		}

		// 8g. check for passing of pointer array arguments as pointer
		ArgumentPtrReplacer.process(application.getFunctions());

		// link variables again
		upcompiler.phase(new VariableLinker(upcompiler, true, false), application);
		
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
