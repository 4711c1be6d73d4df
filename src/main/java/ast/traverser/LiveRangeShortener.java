/*
 * Runs the live range shortening walk over a tree, starting from an empty variable replacement map
 * that the whole walk shares.
 */
package ast.traverser;

import ast.Ast;
import ast.variable.Variable;

import java.util.HashMap;
import java.util.Map;

public class LiveRangeShortener extends AstTraverser<Map<Variable,Variable>> {
	public static void process(Ast obj) {
		LiveRangeShortener lrs = new LiveRangeShortener();
		lrs.visit(obj, new HashMap<Variable,Variable>());
	}

	public LiveRangeShortener() {
		super(new StmtLiveRangeShortener());
	}

}
