/*
 * Infers how many 4-byte arguments a program function takes from the highest argument slot it
 * addresses through ESP or EBP, and stores the count with setParamCount. It uses the same frame
 * layout arithmetic as the stack-pointer rewriting. visitPrgFunction passes the function down as
 * the traversal parameter so the expression visitor can read its frame sizes, and it resets the
 * running maximum after each function.
 */
package cfg.function.argument;

import cfg.IrItr;
import cfg.IrTraverser;
import cfg.expression.IntegerExpr;
import cfg.expression.IntegerOp;
import cfg.function.PrgFunction;
import cfg.matcher.VarIntopConstMatcher;

import disassembler.diStorm3.Registers;

/**
 * Counts the number of arguments to the function and writes it into {@link PrgFunction#setParamCount(int)}.
 * Deduces the information through the stack pointer address.
 */
public class FunctionArgumentCounter extends IrTraverser<Void, PrgFunction> {
    /**
     * One past the highest argument byte seen in the current function, measured from the first
     * argument.
     */
    private int argMax = 0;

    public static void process(Object obj) {
        FunctionArgumentCounter counter = new FunctionArgumentCounter();
        counter.visit(obj, null);
    }

    @Override
    protected Void visitPrgFunction(PrgFunction obj, PrgFunction func) {
        assert (this.argMax == 0);
        assert (func == null);
        super.visitPrgFunction(obj, obj);

        // Rounds up to whole 4-byte slots: argMax 8 gives 2, argMax 6 gives 2, and a function that
        // touches no argument gets 0.
        int cnt = (argMax + 3) / 4;
        obj.setParamCount(cnt);

        this.argMax = 0;
        return null;
    }

    @Override
    protected Void visitIntegerExpr(IntegerExpr obj, PrgFunction param) {
        VarIntopConstMatcher matcher = new VarIntopConstMatcher();
        matcher.parse(new IrItr(obj));
        if (matcher.hasError() || !(matcher.getVar() instanceof Registers)) {
            return super.visitIntegerExpr(obj, param);
        }

        switch ((Registers) matcher.getVar()) {
            case EBP:
                if (param.useEbpAsStackAddressing()) {
                    this.doEbp(matcher.getOp(), matcher.getValue());
                }
                break;
            case ESP:
                this.doEsp(matcher.getOp(), matcher.getValue(), param);
                break;
            default:
                return super.visitIntegerExpr(obj, param);
        }
        return null;
    }

    private void doEsp(IntegerOp op, long v, PrgFunction obj) {
        if (op != IntegerOp.Add) {
            throw new RuntimeException("Unexpected operation: " + op);
        }
        if (v < 0) {
            throw new RuntimeException("Unexpected value: " + v);
        }

        int offset = obj.getBackupSize() + obj.getStacksize() + 4;
        // Accesses inside the frame are ignored; with an offset of 28, esp + 32 raises argMax to
        // at least 8.
        if (v >= offset) {
            // beyond the current stack frame
            this.argMax = Math.max(this.argMax, (int) (v - offset) + 4);
        }
    }

    private void doEbp(IntegerOp op, long v) {
        if (op != IntegerOp.Add && op != IntegerOp.Sub) {
            throw new RuntimeException("Unexpected operation: " + op);
        }
        if (op == IntegerOp.Sub) {
            v = -v;
        }
        // ebp + 12 is argument offset 4, which raises argMax to at least 8; smaller offsets are
        // locals and do not count.
        if (v >= 8) {
            // beyond the current stack frame
            long destination = v - 8;
            assert (destination >= 0);
            this.argMax = Math.max(this.argMax, (int) destination + 4);
        }
    }
}
