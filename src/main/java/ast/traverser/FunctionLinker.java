/*
 * Function references that still hold an address are looked up in a map keyed by that address and
 * replaced by references to the function found there.
 */
package ast.traverser;

import ast.Ast;
import ast.Function;
import ast.expression.FunctionRef;
import ast.expression.FunctionRefLinked;
import ast.expression.FunctionRefUnlinked;

import java.util.Map;

/**
 * This class replaces all FunctionRefUnlinked with FunctionRefLinked.
 *
 */
public class FunctionLinker extends AstExpressionTraverser<Void> {
	/**
	 * Processes the whole tree. Replaces all FunctionRefUnlinked with
	 * corresponding FunctionRefLinked objects.
	 */

	public static void process(Ast tree, Map<Long, Function> functions) {
		// Statements are walked by a traverser with no behavior of its own, which forwards each
		// expression to this linker; the null parameter is not used.
		AstTraverser<Void> t = new AstTraverser<Void>(new NopAstStatementTraverser<Void>(new FunctionLinker(functions)));
		t.visit(tree, null);
	}

	private Map<Long, Function> functions;

	public FunctionLinker(Map<Long, Function> functions) {
		this.functions = functions;
	}

	@Override
	protected FunctionRef visitFunctionRefUnlinked(FunctionRefUnlinked fc, Void param) {
		Function func = this.functions.get(fc.getAddr());
		// When no function matches the address, a message goes to standard error and the unlinked
		// reference stays in the tree, so later passes may still meet FunctionRefUnlinked.
		if (func != null) {
			assert func != null;
			return new FunctionRefLinked(func);
		} else {
			System.err.println("Function reference not found for: "+fc);
			return fc;
		}
	}

}
