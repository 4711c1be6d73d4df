/*
 * Rewrites stack addressing inside program functions. Each register-plus-constant expression on
 * ESP, or on EBP when the function uses EBP for stack addressing, is mapped to argPtr plus an
 * argument offset when it points above the frame, or to locPtr plus a local offset when it points
 * inside it. Offsets that fall anywhere else raise a RuntimeException. The traversal first gives
 * argPtr and locPtr version 0 in the entry block, then replaces matching expressions while
 * recording the locPtr offsets it produces.
 */
package cfg.function.argument;

import cfg.IntConstant;
import cfg.IrItr;
import cfg.IrReplaceExprTraverser;
import cfg.expression.Expression;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.expression.VariableRefUnlinked;
import cfg.function.Function;
import cfg.function.PrgFunction;
import cfg.matcher.VarIntopConstMatcher;
import cfg.variable.SsaVariable;

import disassembler.diStorm3.Registers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * see {@link FuncVariables}
 * Gets normal function arguments and normal local variables, everything with esp/ebp displacement,
 * and replaces them by argPtr and locPtr based expressions.
 * <p>
 * cdecl convention: Pushes arguments, arg n first and then n - 1, ... until arg1
 * <p>
 * Notes:
 * - call foo <=> push relptr_ret; jmp foo
 */
public class EspEbpReplacer extends IrReplaceExprTraverser<Void> {
    private PrgFunction func = null;
    /**
     * Holds the locPtr offsets produced by either mapping; only the single-function process
     * returns them, and the collection variant discards them.
     */
    private Set<Long> locPtrOffset = new HashSet<>();

    public static Set<Long> process(PrgFunction function) {
        EspEbpReplacer inst = new EspEbpReplacer();
        inst.visit(function, null);
        return inst.getLocPtrOffset();
    }

    public static void process(Collection<? extends Function> objs) {
        EspEbpReplacer inst = new EspEbpReplacer();
        inst.visitCollection(objs, null);
    }

    public Set<Long> getLocPtrOffset() {
        return this.locPtrOffset;
    }

    @Override
    protected void visitPrgFunction(PrgFunction obj, Void param) {
        assert (this.func == null);
        this.func = obj;

        SsaVariable argPtr = new SsaVariable(FuncVariables.argPtr, 0);
        SsaVariable locPtr = new SsaVariable(FuncVariables.locPtr, 0);
        // Inserting version 0 of both variables at the entry gives the rewritten references a
        // version defined in the entry block.
        this.func.getEntry().insertPhi(argPtr);
        this.func.getEntry().insertPhi(locPtr);

        super.visitPrgFunction(obj, param);
        assert (this.func == obj);
        this.func = null;
    }

    @Override
    protected Expression visitIntegerExpr(IntegerExpr obj, Void param) {
        VarIntopConstMatcher matcher = new VarIntopConstMatcher();
        matcher.parse(new IrItr(obj));
        if (matcher.hasError() || !(matcher.getVar() instanceof Registers)) {
            return super.visitIntegerExpr(obj, param);
        }

        // Registers other than ESP and EBP, and EBP in functions that do not use it for stack
        // addressing, fall through to the inherited traversal unchanged.
        switch ((Registers) matcher.getVar()) {
            case EBP:
                if (this.func.useEbpAsStackAddressing()) {
                    return this.doEbp(matcher.getOp(), matcher.getValue());
                }
                break;
            case ESP:
                return this.doEsp(matcher.getOp(), matcher.getValue());
        }
        return super.visitIntegerExpr(obj, param);
    }

    private Expression doEsp(IntegerOp op, long v) {
        if (op != IntegerOp.Add) {
            throw new RuntimeException("Unexpected operation: " + op);
        }
        if (v < 0) {
            throw new RuntimeException("Unexpected value: " + v);
        }

        // Above ESP lie the local area (stacksize), the saved registers (backupSize) and the
        // 4-byte return address. With stacksize 16 and backupSize 8, offset is 28: esp + 32
        // becomes argPtr + 4, esp + 12 becomes locPtr + 12, and esp + 20 throws because it falls
        // between the locals and the arguments.
        int offset = this.func.getBackupSize() + this.func.getStacksize() + 4;
        if (v >= offset) {
            // beyond the current stack frame
            return new IntegerExpr(new VariableRefUnlinked(FuncVariables.argPtr), new IntConstant(v - offset), IntegerOp.Add);
        } else if (v >= this.func.getStacksize()) {
            throw new RuntimeException("Accessing restricted area: " + v);
        } else {
            this.locPtrOffset.add(v);
            return new IntegerExpr(new VariableRefUnlinked(FuncVariables.locPtr), new IntConstant(v), IntegerOp.Add);
        }
    }

    private Expression doEbp(IntegerOp op, long v) {
        if (op != IntegerOp.Add && op != IntegerOp.Sub) {
            throw new RuntimeException("Unexpected operation: " + op);
        }
        if (op == IntegerOp.Sub) {
            v = -v;
        }
        // EBP points at the saved EBP, with the return address at ebp + 4, so arguments start at
        // ebp + 8; for example, ebp + 12 becomes argPtr + 4.
        if (v >= 8) {
            // beyond the current stack frame
            long target = v - 8;
            assert (target >= 0);
            return new IntegerExpr(new VariableRefUnlinked(FuncVariables.argPtr), new IntConstant(target), IntegerOp.Add);
        } else {
            // ebp - 4: esp' backup
            // ebp: old ebp
            // ebp + 4: retrun address
            long target = v + this.func.getBackupSize() + this.func.getStacksize() - 4l;
            if (target < 0) {
                throw new RuntimeException("Accessing nomansland: " + target);
            } else if (target >= this.func.getStacksize()) {
                throw new RuntimeException("Accessing restricted area: " + target);
            } else {
                this.locPtrOffset.add(target);
                return new IntegerExpr(new VariableRefUnlinked(FuncVariables.locPtr), new IntConstant(target), IntegerOp.Add);
            }
        }
    }
}
