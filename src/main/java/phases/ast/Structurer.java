/*
 * Structures each control-flow function into an AST function, records it by address and fills the
 * program's function list. The function at the main address is named main and goes to index 0. The
 * others are named func0, func1 and so on in visit order and are appended. A null placeholder is
 * appended first and later replaced through set(0). This relies on the list being empty
 * beforehand, and the slot stays null if no function has the main address.
 */
package phases.ast;

import ast.Function;
import ast.PrgFunc;

import cfg.Application;
import cfg.function.PrgFunction;

import java.util.HashMap;
import java.util.Map;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

public class Structurer extends Phase {

	private final Map<Long, Function> functions = new HashMap<Long, Function>();
	
	public Structurer( Upcompiler u ) {
		super(u);
	}
	
	@Override
	public String getDescription() {
		return "structuring code";
	}
	
	@Override
	public boolean process(Application prg) {
		prg.getPrg().getFunction().add(null);
		int id = 0;
		for (PrgFunction func : prg.getFunctions()) {
			PrgFunc f = structuring.Structurer.process(func);
			functions.put(func.getAddr(), f);
			if (func.getAddr() == prg.getMainAddr()) {
				f.setName("main");
				prg.getPrg().getFunction().set(0, f);
			} else {
				f.setName("func" + id);
				id++;
				prg.getPrg().getFunction().add(f);
			}
		}
		return true;
	}
	
	public final Map<Long, Function> getFunctions() {
		return functions;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
