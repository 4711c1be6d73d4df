package cfg.function.argument;

import cfg.Assignable;
import cfg.IrTraverser;
import cfg.IrType;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.function.Function;
import cfg.statement.AssignmentStmt;
import cfg.variable.SsaVariable;
import cfg.variable.Variable;
import cfg.variable.VariableName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Change the assignment list of an assignment:
 * <p>
 * a, b = f(i, ebx)
 * ⇒
 * append all elements of return declaration of function f not yet in {a, b}
 * <p>
 * a, b = g(i, ebx) (function pointer)
 * ⇒
 * append all elements of the return declarations common to all candidates not yet in {a, b}
 */
public class FuncReturnAppend extends IrTraverser<Collection<VariableName>, Void> {
    public static void process(Object obj) {
        FuncReturnAppend inst = new FuncReturnAppend();
        inst.visit(obj, null);
    }

    // the source yields the returned variables, which are appended to the destination
    @Override
    protected Collection<VariableName> visitAssignmentStmt(AssignmentStmt obj, Void param) {
        // The source is visited for the returned names; a null result leaves the destination
        // untouched.
        Collection<VariableName> list = this.visit(obj.getSource(), null);
        if (list == null) {
            return null;
        }
        for (VariableName v : list) {
            if (!this.contains(obj.getDestination(), v)) {
                // The appended variable takes the statement's number as its SSA version.
                obj.getDestination().add(new SsaVariable(v, obj.getNumber()));
            }
        }
        return null;
    }

    private boolean contains(List<Assignable> list, VariableName name) {
        for (Assignable var : list) {
            // Names are compared by identity, and destinations that are not variables never match.
            if (var.getIrType() == IrType.Variable && ((Variable) var).getName() == name) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Collection<VariableName> visitCallExprLinked(CallExprLinked obj, Void param) {
        // The callee's return collection itself is returned; it is only read here.
        return obj.getFunc().getReturns();
    }

    @Override
    protected Collection<VariableName> visitCallExprUnlinked(CallExprUnlinked obj, Void param) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Collection<VariableName> visitCallExprPointer(CallExprPointer obj, Void param) {
        // With no candidates, nothing is appended.
        if (obj.getCandidates().isEmpty()) {
            return new ArrayList<>();
        } else {
            ArrayList<Collection<VariableName>> list = new ArrayList<>();
            for (Function f : obj.getCandidates().values()) {
                list.add(f.getReturns());
            }
            // Only names returned by every candidate are kept, e.g. {eax, edx} and {eax} give
            // {eax}. Because this is a HashSet, the order of appending is not fixed.
            HashSet<VariableName> ret = new HashSet<>(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                ret.retainAll(list.get(i));
            }
            return ret;
        }
    }
}
