/*
 * Builds the AST functions by running the Structurer as a nested phase, then links every call
 * through one map. Program functions sit under the keys the Structurer returns, and the six
 * support functions under negated hash codes of their system counterparts.
 */
package phases.ast;

import ast.Function;
import ast.LibFuncs;
import ast.traverser.FunctionLinker;

import cfg.Application;
import cfg.function.system.SystemFunctions;

import java.util.HashMap;
import java.util.Map;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Translates the IR into the AST and links the calls to their functions.
 */
public class AstTranslator extends Phase {

	public AstTranslator( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "translating into ast";
	}

	@Override
	public boolean process(Application prg) {
		Structurer structurer = new Structurer(upcompiler);
		// As a nested phase it writes its own artefact, which the run test expects as
		// .10.0.Structurer beside .10.AstTranslator.
		upcompiler.phase(structurer, prg);

		// Copied so the library entries are not written into the map the Structurer returned.
		Map<Long, Function> functions = new HashMap<Long, Function>(structurer.getFunctions());
		// The translator keys calls of functions other than program functions by their negated
		// hash code.
		functions.put((long) -SystemFunctions.writeInt.hashCode(), LibFuncs.writeInt);
		functions.put((long) -SystemFunctions.writeStr.hashCode(), LibFuncs.writeStr);
		functions.put((long) -SystemFunctions.writeNl.hashCode(), LibFuncs.writeNl);
		functions.put((long) -SystemFunctions.readInt.hashCode(), LibFuncs.readInt);
		functions.put((long) -SystemFunctions.ptrNew.hashCode(), LibFuncs.ptrNew);
		functions.put((long) -SystemFunctions.ptrDestroy.hashCode(), LibFuncs.ptrDestroy);
		FunctionLinker.process(prg.getPrg(), functions);
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
