/*
 * Converts control-flow IR statements and expressions into AST nodes by overriding the IrTraverser
 * visit methods. The two static translate entry points each create a fresh Translator, visit the
 * input with a null info argument and cast the result to a BlockStmt or an AST Expression. Every
 * composite node is handled by recursively visiting its children through the private one-argument
 * visit helper, so an expression tree is rebuilt bottom-up. A statement list becomes one BlockStmt
 * that omits deleted statements and jumps, since block order and structure are expressed by the
 * surrounding AST.
 */
package structuring;

import ast.Ast;
import ast.expression.ArithmeticExpr;
import ast.expression.CallExpr;
import ast.expression.CompareOp;
import ast.expression.Expression;
import ast.expression.FunctionRefUnlinked;
import ast.expression.IntegerOp;
import ast.expression.NullExpr;
import ast.expression.UnaryOp;
import ast.statement.BlockStmt;
import ast.statement.CallStmt;
import ast.variable.ArrayAccess;
import ast.variable.VariableRefUnlinked;

import cfg.BooleanConstant;
import cfg.IntConstant;
import cfg.IrElement;
import cfg.IrTraverser;
import cfg.StringConstant;
import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.expression.CallExprLinked;
import cfg.expression.CallExprPointer;
import cfg.expression.CallExprUnlinked;
import cfg.expression.CompareExpr;
import cfg.expression.IfExpr;
import cfg.expression.IntegerExpr;
import cfg.expression.UnaryExpression;
import cfg.expression.VariableKilled;
import cfg.expression.VariableRefLinked;
import cfg.function.Function;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.function.SysFunction;
import cfg.statement.AssignmentStmt;
import cfg.statement.JumpStmt;
import cfg.statement.NopStmt;
import cfg.statement.PhiStmt;
import cfg.statement.RetStmt;
import cfg.statement.Statement;
import cfg.variable.Array;
import cfg.variable.GlobalVariable;
import cfg.variable.SsaVariable;
import cfg.variable.StackVariable;
import cfg.variable.VariablePtrDeref;
import cfg.variable.VariablePtrOf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Translator extends IrTraverser<Ast, Void> {
    /**
     * Visiting a List lands in visitCollection, which always returns a BlockStmt, so the cast
     * holds for any statement list; an empty list yields an empty block.
     */
    public static BlockStmt translate(List<Statement> irStmts) {
        BlockStmt astStmts = (BlockStmt) new Translator().visit(irStmts, null);
        assert (null != astStmts);
        return astStmts;
    }

    /**
     * The result must be an AST Expression; IR nodes whose visit method yields a statement would
     * make this cast fail.
     */
    public static Expression translate(cfg.expression.Expression expr) {
        Expression expression = (Expression) new Translator().visit(expr, null);
        assert (null != expression);
        return expression;
    }

    /**
     * Shorthand used by every recursive step, because no visit method here uses the info argument.
     */
    private Ast visit(Object obj) {
        return visit(obj, null);
    }

    @Override
    protected Ast visitBbEdge(BbEdge edge, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitSsaVariable(SsaVariable variable, Void info) {
        // The SSA variable is referenced only by the string form of its name.
        return new VariableRefUnlinked(variable.getName().toString());
    }

    @Override
    protected Ast visitArray(Array variable, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitFunction(Function function, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitSysFunction(SysFunction function, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitPrgFunction(PrgFunction function, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitLibFunction(LibFunction function, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitBasicBlock(BasicBlock block, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitCollection(Collection<IrElement> nodes, Void info) {
        // All kept statements go into this one block in input order, so the AST keeps the IR's
        // sequential order.
        BlockStmt stmts = new BlockStmt();
        for (IrElement node : nodes) {
            // The collection must hold IR statements only; the cast on the next line depends on
            // it.
            assert (node instanceof Statement);
            if (((Statement) node).isDeleted()) {
                // stmt is not part of the code
                continue;
            }
            if (node instanceof JumpStmt) {
                // jump statements are no longer necessary
                continue;
            }
            // Each remaining IR statement must translate to an AST statement, or this cast fails.
            ast.statement.Statement stmt = (ast.statement.Statement) visit(node);
            assert (null != stmt);
            stmts.addCode(stmt);
        }
        return stmts;
    }

    @Override
    protected Ast visitCallExprLinked(CallExprLinked call, Void info) {
        long addr;
        // A program function is identified by its address; any other function gets the negated
        // hash code of the function object as a substitute key.
        if (call.getFunc() instanceof PrgFunction) {
            addr = ((PrgFunction) call.getFunc()).getAddr();
        } else {
            addr = -call.getFunc().hashCode();
        }

        // Arguments are translated one by one in call order, so the AST argument list matches the
        // IR parameter positions.
        List<Expression> parms = new ArrayList<>();
        for (cfg.expression.Expression expr : call.getParam()) {
            Expression parm = (Expression) visit(expr);
            parms.add(parm);
        }

        // The callee is emitted as an unlinked reference carrying both the chosen address and the
        // function's string form as its name.
        return new ast.expression.CallExpr(new FunctionRefUnlinked(addr, call.getFunc().toString()), parms);
    }

    @Override
    protected Ast visitCallExprUnlinked(CallExprUnlinked call, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitCallExprPointer(CallExprPointer call, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitUnaryExpression(UnaryExpression expr, Void info) {
        UnaryOp op;
        // Only negation and logical not are mapped; any other operator throws instead of producing
        // a node.
        switch (expr.getOp()) {
            case Neg:
                op = UnaryOp.Neg;
                break;
            case Not:
                op = UnaryOp.Not;
                break;
            default:
                throw new RuntimeException("Unknown operator: " + expr.getOp());
        }

        return new ast.expression.UnaryExpression((Expression) visit(expr.getExpr()), op);
    }

    @Override
    protected Ast visitVariableRefUnlinked(cfg.expression.VariableRefUnlinked ref, Void info) {
        // Like SSA variables, an unlinked IR reference becomes an AST reference built from its
        // name string alone.
        return new VariableRefUnlinked(ref.getName().toString());
    }

    @Override
    protected Ast visitVariableRefLinked(VariableRefLinked ref, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitVariableKilled(VariableKilled ref, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitBooleanConstant(BooleanConstant constant, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitConstant(IntConstant constant, Void info) {
        // Constants are held as long values; an unsigned 32-bit value above Integer.MAX_VALUE is
        // read back as its signed form.
        long val = constant.getValue();
        if (val > Integer.MAX_VALUE) { // due to overflow
            // Subtracting 2^32 wraps the value, e.g. 4294967295 becomes -1 and 2147483648 becomes
            // -2147483648; the asserts below then require a value within int range.
            val -= 4294967296L;
        }
        assert (val <= Integer.MAX_VALUE);
        assert (val >= Integer.MIN_VALUE);
        return new ast.expression.IntConstant(val);
    }

    @Override
    protected Ast visitStringConstant(StringConstant constant, Void info) {
        return new ast.expression.StringConstant(constant.getContent());
    }

    @Override
    protected Ast visitVariablePtrOf(VariablePtrOf expr, Void info) {
        // The pointed-to expression must translate to an ArrayAccess, or the cast throws, so only
        // array elements can have their address taken here.
        return new ast.expression.VariablePtrOf((ArrayAccess) visit(expr.getExpression()));
    }

    @Override
    protected Ast visitVariableArrayAccess(cfg.variable.ArrayAccess expr, Void info) {
        // The array base is referenced by its string form while the index is translated
        // recursively as a full expression.
        return new ArrayAccess(new VariableRefUnlinked(expr.getBase().toString()), (Expression) visit(expr
                .getIndex()));
    }

    @Override
    protected Ast visitVariablePtrDeref(VariablePtrDeref expr, Void info) {
        return new ast.expression.VariablePtrDeref((Expression) visit(expr.getExpression()));
    }

    @Override
    protected Ast visitStackVariable(StackVariable variable, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitGlobalVariable(GlobalVariable variable, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitIfExpr(IfExpr expr, Void info) {
        // Condition, then left and right branch are translated separately and passed in that
        // order, so their positions must match the AST IfExpr constructor.
        return new ast.expression.IfExpr((Expression) visit(expr.getCondition()), (Expression) visit(expr
                .getLeft()), (Expression) visit(expr.getRight()));
    }

    @Override
    protected Ast visitIntegerExpr(IntegerExpr expr, Void info) {
        IntegerOp op;
        // Arithmetic and logical shifts are both mapped to a single left or right shift operator;
        // any operator not listed throws.
        switch (expr.getOp()) {
            case Add:
                op = IntegerOp.Add;
                break;
            case And:
                op = IntegerOp.And;
                break;
            case Div:
                op = IntegerOp.Div;
                break;
            case Mul:
                op = IntegerOp.Mul;
                break;
            case Or:
                op = IntegerOp.Or;
                break;
            case ShiftArithmeticLeft:
            case ShiftLeft:
                op = IntegerOp.ShiftLeft;
                break;
            case ShiftArithmeticRight:
            case ShiftRight:
                op = IntegerOp.ShiftRight;
                break;
            case Sub:
                op = IntegerOp.Sub;
                break;
            case Xor:
                op = IntegerOp.Xor;
                break;
            default:
                throw new RuntimeException("Not handled operand: " + expr.getOp());
        }

        // Left and right operands keep their order, which matters for Sub, Div and the shifts.
        return new ArithmeticExpr((Expression) visit(expr.getLeft()), (Expression) visit(expr.getRight()), op);
    }

    @Override
    protected Ast visitCompareExpr(CompareExpr expr, Void info) {
        CompareOp op;
        // Each of the six IR comparison operators maps to the AST operator with the same name;
        // anything else throws.
        switch (expr.getOp()) {
            case EQUAL:
                op = CompareOp.EQUAL;
                break;
            case GREATER:
                op = CompareOp.GREATER;
                break;
            case GREATER_EQUAL:
                op = CompareOp.GREATER_EQUAL;
                break;
            case LOWER:
                op = CompareOp.LOWER;
                break;
            case LOWER_EQUAL:
                op = CompareOp.LOWER_EQUAL;
                break;
            case NOT_EQUAL:
                op = CompareOp.NOT_EQUAL;
                break;
            default:
                throw new RuntimeException("Not handled operand: " + expr.getOp());
        }

        return new ast.expression.CompareExpr((Expression) visit(expr.getLeft()), (Expression) visit(expr
                .getRight()), op);
    }

    @Override
    protected Ast visitPhiStmt(PhiStmt stmt, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitRetStmt(RetStmt stmt, Void info) {
        Expression retval;
        // The return values are kept in a map; with exactly one entry its value becomes the
        // returned expression.
        if (stmt.getRetval().size() == 1) {
            retval = (Expression) visit(stmt.getRetval().values().iterator().next());
        } else {
            // With no return value a NullExpr is returned; when assertions are disabled, two or
            // more values also take this branch.
            assert (stmt.getRetval().size() == 0);
            retval = new NullExpr();
        }
        return new ast.statement.RetStmt(retval);
    }

    @Override
    protected Ast visitJumpStmt(JumpStmt stmt, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitNopStmt(NopStmt stmt, Void info) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    protected Ast visitAssignmentStmt(AssignmentStmt stmt, Void info) {
        // The number of destinations decides the form: none means the source is a call whose
        // result is unused, so it must translate to a CallExpr and becomes a call statement; one
        // destination becomes an assignment whose target is translated like any expression.
        switch (stmt.getDestination().size()) {
            case 0:
                return new CallStmt((CallExpr) visit(stmt.getSource()));
            case 1:
                return new ast.statement.AssignmentStmt((Expression) visit(stmt.getDestination().get(0)), (Expression) visit(stmt
                        .getSource()));
            default:
                throw new RuntimeException("Not yet implemented");
        }
    }

}
