/*
 * Writes expressions as Java source text for CodeWriterStatement. Each visit writes its node
 * directly to the shared Writer and returns the node unchanged. Calls to the library pointer
 * functions become method calls on the generated Pointer class, and every other call is written as
 * name(args). Binary and unary expressions are fully parenthesised, so the precedence of the
 * generated Java never changes how the result is grouped.
 */
package codewriter;

import ast.Function;
import ast.LibFuncs;
import ast.expression.ArithmeticExpr;
import ast.expression.BooleanConstant;
import ast.expression.CallExpr;
import ast.expression.CompareExpr;
import ast.expression.Expression;
import ast.expression.FunctionRef;
import ast.expression.FunctionRefLinked;
import ast.expression.FunctionRefUnlinked;
import ast.expression.IfExpr;
import ast.expression.IntConstant;
import ast.expression.IntegerOp;
import ast.expression.NullConstExpr;
import ast.expression.StringConstant;
import ast.expression.UnaryExpression;
import ast.expression.VariablePtrDeref;
import ast.expression.VariablePtrOf;
import ast.traverser.AstExpressionTraverser;
import ast.variable.ArrayAccess;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;
import ast.variable.VariableRefUnlinked;

import util.NumPrint;

class CodeWriterExpression extends AstExpressionTraverser<Writer> {
  /**
   * Arguments are comma-separated inside one pair of parentheses. A call with no arguments yields
   * "()".
   */
  public void emitFuncCallParam(CallExpr call, Writer wr) {
    wr.wr("(");
    for (int i = 0; i < call.getParam().size(); i++) {
      if (i > 0) {
        wr.wr(", ");
      }
      visit(call.getParam().get(i), wr);
    }
    wr.wr(")");

  }

  @Override
  public Variable visit(Variable var, Writer param) {
    param.wr(CodeWriter.getTypeString(var.getType()));
    param.wr(" ");
    param.wr(var.getName());
    return var;
  }

  @Override
  protected Expression visitCallExpr(CallExpr obj, Writer wr) {
    if (obj.getFunction() instanceof FunctionRefLinked) {
      Function func = ((FunctionRefLinked) obj.getFunction()).getFunc();
      // The library functions are matched by object identity against the LibFuncs constants. Both
      // ptrNew and ptrCopy map onto Pointer constructors: one takes a size and the other an
      // existing pointer plus a displacement.
      if ((func == LibFuncs.ptrNew) || (func == LibFuncs.ptrCopy)) {
        wr.wr("new Pointer<Integer>");
        this.emitFuncCallParam(obj, wr);
      } else if (func == LibFuncs.ptrDestroy) {
        // The first argument is the pointer receiving the call, so the library function is written
        // as a method call on it, for example "p.free()".
        visit(obj.getParam().get(0), wr);
        wr.wr(".free()");
      } else if (func == LibFuncs.ptrGetValue) {
        // A call ptrGetValue(p, 2) becomes "p.getValue( 2 )", with argument 1 used as the offset.
        visit(obj.getParam().get(0), wr);
        wr.wr(".getValue( ");
        visit(obj.getParam().get(1), wr);
        wr.wr(" )");
      } else if (func == LibFuncs.ptrSetValue) {
        // The three arguments are the pointer, the offset and the value, giving "p.setValue( off,
        // v )".
        visit(obj.getParam().get(0), wr);
        wr.wr(".setValue( ");
        visit(obj.getParam().get(1), wr);
        wr.wr(", ");
        visit(obj.getParam().get(2), wr);
        wr.wr(" )");
      } else {
        visit(obj.getFunction(), wr);
        emitFuncCallParam(obj, wr);
      }
    } else {
      // Unlinked function references reach this branch and are printed through
      // visitFunctionRefUnlinked.
      visit(obj.getFunction(), wr);
      emitFuncCallParam(obj, wr);
    }

    return obj;
  }

  @Override
  protected FunctionRef visitFunctionRefLinked(FunctionRefLinked obj, Writer wr) {
    wr.wr(obj.getFunc().getName());
    return obj;
  }

  @Override
  protected FunctionRef visitFunctionRefUnlinked(FunctionRefUnlinked obj, Writer wr) {
    // An unresolved function is written as a placeholder name built from its numeric address and
    // its tag.
    wr.wr("unlinked_function_at_" + NumPrint.toString(obj.getAddr()) + "(" + obj.getTag() + ")");
    return obj;
  }

  @Override
  protected Expression visitUnaryExpression(UnaryExpression obj, Writer wr) {
    wr.wr("(");
    wr.wr(obj.getOp());
    visit(obj.getExpr(), wr);
    wr.wr(")");
    return obj;
  }

  @Override
  protected Expression visitVariableRefUnlinked(VariableRefUnlinked obj, Writer wr) {
    // An unresolved variable name is written inside single quotes, so it cannot be mistaken for a
    // resolved identifier.
    wr.wr("'" + obj.getName().toString() + "'");
    return obj;
  }

  @Override
  protected Expression visitVariableRefLinked(VariableRefLinked obj, Writer wr) {
    wr.wr(obj.getReference().getName());
    return obj;
  }

  @Override
  protected Expression visitBooleanConstant(BooleanConstant obj, Writer wr) {
    wr.wr(obj.getValue());
    return obj;
  }

  @Override
  protected Expression visitNullConstExpr(NullConstExpr obj, Writer wr) {
    wr.wr("null");
    return obj;
  }

  @Override
  protected Expression visitConstant(IntConstant obj, Writer wr) {
    wr.wr(obj.getValue());
    return obj;
  }

  @Override
  protected Expression visitStringConstant(StringConstant obj, Writer wr) {
    // Backslashes are escaped first, so that the backslashes added for quotes and newlines are not
    // doubled afterwards. For example, the content a"b followed by a newline becomes "a\"b\n".
    wr.wr("\"" + obj.getContent().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"");
    return obj;
  }

  @Override
  protected Expression visitIfExpr(IfExpr obj, Writer wr) {
    wr.wr("( ");
    visit(obj.getCondition(), wr);
    wr.wr(" ? ");
    visit(obj.getLeft(), wr);
    wr.wr(" : ");
    visit(obj.getRight(), wr);
    wr.wr(" )");
    return obj;
  }

  @Override
  protected Expression visitArithmeticExpr(ArithmeticExpr obj, Writer wr) {
    // The outer parentheses keep nesting explicit: a+b*c held as Add(a, Mul(b, c)) prints as "(a +
    // (b * c))".
    wr.wr("(");
    visit(obj.getLeft(), wr);
    wr.wr(" ");
    wr.wr(this.getOpStr(obj.getOp()));
    wr.wr(" ");
    visit(obj.getRight(), wr);
    wr.wr(")");
    return obj;
  }

  /**
   * Only the nine listed operators have a Java spelling. Any other operator throws, which stops
   * code generation.
   */
  private Object getOpStr(IntegerOp op) {
    switch (op) {
    case Add:
      return "+";
    case Sub:
      return "-";
    case Mul:
      return "*";
    case Div:
      return "/";
    case And:
      return "&";
    case Or:
      return "|";
    case Xor:
      return "^";
    case ShiftLeft:
      return "<<";
    case ShiftRight:
      return ">>";
    default:
      throw new RuntimeException("Not yet implemneted: " + op);
    }
  }

  @Override
  protected Expression visitCompareExpr(CompareExpr obj, Writer wr) {
    wr.wr("(");
    visit(obj.getLeft(), wr);
    wr.wr(" ");
    // Unlike arithmetic, the comparison operator is written using the operator object's own
    // printed form.
    wr.wr(obj.getOp());
    wr.wr(" ");
    visit(obj.getRight(), wr);
    wr.wr(")");
    return obj;
  }

  @Override
  protected Expression visitArrayAccess(ArrayAccess obj, Writer wr) {
    visit(obj.getBase(), wr);
    wr.wr("[");
    visit(obj.getIndex(), wr);
    wr.wr("]");
    return obj;
  }

  @Override
  protected Expression visitVariablePtrOf(VariablePtrOf obj, Writer wr) {
    // The address-of and dereference prefixes are written as-is, before their operand.
    wr.wr("&");
    visit(obj.getVar(), wr);
    return obj;
  }

  @Override
  protected Expression visitVariablePtrDeref(VariablePtrDeref obj, Writer wr) {
    wr.wr("*");
    visit(obj.getExpr(), wr);
    return obj;
  }

}
