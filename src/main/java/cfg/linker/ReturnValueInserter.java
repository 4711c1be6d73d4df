/*
 * Walks every function and, for each killed-variable expression, registers the killed name as a
 * return variable of the function that killed it. The assert requires that killer to be a program
 * function.
 */
package cfg.linker;

import cfg.Application;
import cfg.IrTraverser;
import cfg.IrType;
import cfg.expression.VariableKilled;
import cfg.function.Function;
import cfg.function.PrgFunction;

public class ReturnValueInserter extends IrTraverser<Void, Void> {

	static public void process(Application prg) {
		ReturnValueInserter inst = new ReturnValueInserter();
		inst.visit(prg.getFunctions(), null);
	}

	@Override
	protected Void visitVariableKilled(VariableKilled expr, Void param) {
		Function func = expr.getKiller();
		assert (func.getIrType() == IrType.FuncProgram);
		PrgFunction prgFunc = (PrgFunction) func;
		prgFunc.addReturnVariable(expr.getName());
		return null;
	}

}
