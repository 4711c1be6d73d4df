/*
 * Writes statements as Java source lines, passing every expression and variable to one shared
 * CodeWriterExpression. When an InfoWriter is supplied, most statements end with a tab and a line
 * comment holding its text for that statement; with null, no comment is written. Blocks raise the
 * indent for their contents, and a switch raises it for its cases and again for each case body.
 */
package codewriter;

import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.BlockStmt;
import ast.statement.CallStmt;
import ast.statement.CaseStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.NullStmt;
import ast.statement.RetStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.statement.WhileStmt;
import ast.traverser.AstStatementTraverser;
import ast.traverser.ReturnChecker;
import ast.type.Type;
import ast.variable.Variable;

import util.NumPrint;

class CodeWriterStatement extends AstStatementTraverser<Writer> {
  private CodeWriterExpression exptrav = new CodeWriterExpression();
  private InfoWriter           info;

  public CodeWriterStatement(InfoWriter infoWriter) {
    this.info = infoWriter;
  }

  @Override
  public Expression visit(Expression expr, Writer param) {
    // Both visit overrides route to the expression writer, so nodes nested in statements are
    // written with the same rules as elsewhere.
    return exptrav.visit(expr, param);
  }

  @Override
  public Variable visit(Variable var, Writer param) {
    return exptrav.visit(var, param);
  }

  /**
   * The note is added after the statement's text and before its newline, so it stays on the same
   * output line.
   */
  private void printInfo(Statement stmt, Writer o) {
    if (info != null) {
      o.wr("\t//");
      o.wr(info.get(stmt));
    }
  }

  @Override
  protected Statement visitNullStmt(NullStmt obj, Writer wr) {
    wr.wr(";");
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitVarDef(VarDef obj, Writer wr) {
    this.visit(obj.getVariable(), wr);
    // A variable with size above 1 must be a pointer, and it is allocated that many slots: size 4
    // gives "Pointer<Integer> buf = new Pointer<Integer>( 4 );". Single-slot pointers start as
    // null and other variables start as 0.
    if (obj.getVariable().getSize() > 1) {
      assert (obj.getVariable().getType() == Type.Pointer);
      wr.wr(" = new Pointer<Integer>( ");
      wr.wr(obj.getVariable().getSize());
      wr.wr(" )");
    } else {
      wr.wr(" = ");
      wr.wr((obj.getVariable().getType() == Type.Pointer) ? "null" : "0");
    }
    wr.wr(";");
    this.printInfo(obj, wr);
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitCallStmt(CallStmt obj, Writer wr) {
    visit(obj.getCall(), wr);
    wr.wr(";");
    printInfo(obj, wr);
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitRetStmt(RetStmt obj, Writer wr) {
    wr.wr("return ");
    visit(obj.getRetval(), wr);
    wr.wr(";");
    printInfo(obj, wr);
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitAssignmentStmt(AssignmentStmt obj, Writer wr) {
    visit(obj.getDestination(), wr);
    wr.wr(" = ");
    visit(obj.getSource(), wr);
    wr.wr(";");
    printInfo(obj, wr);
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitDoWhileStmt(DoWhile obj, Writer wr) {
    // The body is written between "do" and "while", and the semicolon that Java requires after
    // do-while comes after the condition.
    wr.wr("do ");
    visit(obj.getBody(), wr);
    wr.wr("while( ");
    visit(obj.getCondition(), wr);
    wr.wr(" )");
    wr.wr(";");
    printInfo(obj, wr);
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitWhileStmt(WhileStmt obj, Writer wr) {
    wr.wr("while( ");
    visit(obj.getCondition(), wr);
    wr.wr(" )");
    // The body is written directly after the condition, so any note and the newline land after the
    // body's closing text.
    visit(obj.getBody(), wr);
    printInfo(obj, wr);
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitBlockStmt(BlockStmt obj, Writer wr) {
    wr.wr("{");
    // For a block, the note is attached to the opening brace line rather than to the closing
    // brace.
    printInfo(obj, wr);
    wr.nl();
    wr.incIndent();
    this.visit(obj.getBlock(), wr);
    wr.decIndent();
    wr.wr("}");
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitIfStmt(IfStmt obj, Writer wr) {
    wr.wr("if( ");
    visit(obj.getCondition(), wr);
    wr.wr(") ");
    visit(obj.getThenBranch(), wr);
    // An else branch that is a NullStmt is treated as absent, so no "else ;" is written.
    if (obj.getElseBranch() instanceof NullStmt) {
      // nothing
    } else {
      wr.wr("else ");
      visit(obj.getElseBranch(), wr);
    }
    printInfo(obj, wr);
    wr.nl();
    return obj;
  }

  @Override
  protected Statement visitCaseStmt(CaseStmt obj, Writer wr) {
    wr.wr("switch( ");
    visit(obj.getCondition(), wr);
    wr.wr(" ){");
    printInfo(obj, wr);
    wr.nl();
    wr.incIndent();
    // Cases appear in the iteration order of the option map's key set. Each case body is wrapped
    // in its own braces so that declarations in one case do not clash with another.
    for (int i : obj.getOption().keySet()) {
      wr.wr("case ");
      wr.wr(NumPrint.toString(i));
      wr.wr(": {");
      wr.nl();
      wr.incIndent();
      visit(obj.getOption().get(i), wr);
      // A break is added only when ReturnChecker.comesBack is true for the case body. Bodies for
      // which it returns false end without one.
      if (ReturnChecker.comesBack(obj.getOption().get(i))) {
        wr.wr("break;");
        wr.nl();
      }
      wr.decIndent();
      wr.wr("}");
      wr.nl();
    }
    // A NullStmt in the default position means there is no default label. Otherwise the label is
    // followed directly by the statement's text.
    if (!(obj.getOther() instanceof NullStmt)) {
      wr.wr("default:");
      visit(obj.getOther(), wr);
    }
    wr.decIndent();
    wr.wr("}");
    wr.nl();
    return obj;
  }

}
