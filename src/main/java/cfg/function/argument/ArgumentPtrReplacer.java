/*
 * Turns reads of incoming arguments into plain variable references. Inside a program function,
 * each dereference of argPtr plus a constant becomes a reference to that function's intern
 * parameter at index offset / 4. All other dereferences are handled by the inherited traversal.
 */
package cfg.function.argument;

import cfg.IrItr;
import cfg.IrReplaceExprTraverser;
import cfg.expression.Expression;
import cfg.expression.IntegerOp;
import cfg.expression.VariableRefUnlinked;
import cfg.function.PrgFunction;
import cfg.matcher.VarIntopConstMatcher;
import cfg.variable.Variable;
import cfg.variable.VariablePtrDeref;

import java.util.Collection;

/**
 * see {@link FuncVariables#argPtr}
 */
public class ArgumentPtrReplacer extends IrReplaceExprTraverser<Void> {
    private PrgFunction func = null;

    public static void process(Collection<PrgFunction> objs) {
        new ArgumentPtrReplacer().visitCollection(objs, null);
    }

    @Override
    protected void visitPrgFunction(PrgFunction obj, Void param) {
        // The current function is held in a field so that visitVariablePtrDeref can look up its
        // intern parameters; the asserts require that function visits are not nested.
        assert (this.func == null);
        this.func = obj;
        super.visitPrgFunction(obj, param);
        assert (this.func == obj);
        this.func = null;
    }

    @Override
    protected Expression visitVariablePtrDeref(VariablePtrDeref obj, Void param) {
        VarIntopConstMatcher matcher = new VarIntopConstMatcher();
        matcher.parse(new IrItr(obj.getExpression()));
        if (matcher.hasError() || matcher.getVar() != FuncVariables.argPtr) {
            return super.visitVariablePtrDeref(obj, param);
        }

        if (matcher.getOp() != IntegerOp.Add) {
            throw new RuntimeException("Expect addition");
        }
        if (matcher.getValue() < 0) {
            throw new RuntimeException("Expect positive offset");
        }
        if (matcher.getValue() % 4 != 0) {
            throw new RuntimeException("Expect 4 byte data types");
        }
        // Offsets are 4-byte slots, so *(argPtr + 8) maps to index 2, the third intern parameter.
        int index = (int) matcher.getValue() / 4;
        Variable val = this.func.getInternParam().get(index);

        return new VariableRefUnlinked(val.getName());
    }
}
