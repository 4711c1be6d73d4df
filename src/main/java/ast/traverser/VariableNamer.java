/*
 * Runs StmtVariableNamer over a whole program and resets its counter to zero before each function,
 * so numbering restarts in every function.
 */
package ast.traverser;

import ast.Ast;
import ast.PrgFunc;
import ast.Program;

public class VariableNamer extends AstTraverser<Void>{
	
	public VariableNamer() {
		super(new StmtVariableNamer());
	}
	
	public static void process(Program prg){
		new VariableNamer().visit(prg, null);
	}
	
	@Override
	protected Ast visitPrgFunc(PrgFunc func, Void param) {
		((StmtVariableNamer)getStmt()).setCounter(0);
		super.visitPrgFunc(func, null);
		return func;
	}
	
}
