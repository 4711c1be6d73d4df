/*
 * Rewrites linked calls so that each argument is read from the caller's local area. When the
 * callee is a program or library function, the call's parameter list is replaced by one
 * dereference of locPtr plus 4 times the index, one for each declared callee parameter. process
 * runs a single traversal over the given object and returns every offset it used, so callers learn
 * which locPtr slots hold outgoing arguments.
 */
package cfg.function.argument;

import cfg.IntConstant;
import cfg.IrTraverser;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.VariableRefUnlinked;
import cfg.variable.VariablePtrDeref;

import java.util.HashSet;
import java.util.Set;

/**
 * Inserting the actual arguments of a function call.
 * <p>
 * function call:
 * for linked program and library functions
 * <p>
 * foo(...) ⇒ foo(*(locPtr + 4 * 0), *(locPtr + 4 * 1), *(locPtr + 4 * 2))
 * <p>
 * for function pointers:
 * TODO not yet clear how to
 */
public class ActualArgumentInserter extends IrTraverser<Void, Void> {
    /**
     * Union of the byte offsets used across all rewritten calls; it is a HashSet, so calls that
     * share slots add each offset only once.
     */
    private Set<Long> argPtrOffset = new HashSet<>();

    public static Set<Long> process(Object obj) {
        ActualArgumentInserter inst = new ActualArgumentInserter();
        inst.visit(obj, null);
        return inst.getArgPtrOffset();
    }

    public Set<Long> getArgPtrOffset() {
        return this.argPtrOffset;
    }

    @Override
    protected Void visitCallExprLinked(CallExprLinked obj, Void param) {
        switch (obj.getFunc().getIrType()) {
            case FuncLibrary:
            case FuncProgram:
                // Existing arguments are discarded before the list is rebuilt; a callee with three
                // parameters yields *(locPtr + 0), *(locPtr + 4), *(locPtr + 8) and records
                // offsets 0, 4 and 8.
                obj.getParam().clear();

                for (int i = 0; i < obj.getFunc().getParam().size(); i++) {
                    this.argPtrOffset.add((long) (i * 4));
                    IntegerExpr iexpr = new IntegerExpr(new VariableRefUnlinked(FuncVariables.locPtr), new IntConstant(i * 4), IntegerOp.Add);
                    VariablePtrDeref deref = new VariablePtrDeref(iexpr);
                    obj.getParam().add(deref);
                }
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    protected Void visitCallExprUnlinked(CallExprUnlinked obj, Void param) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Void visitCallExprPointer(CallExprPointer obj, Void param) {
        throw new RuntimeException("Not yet implemented");
    }
}
