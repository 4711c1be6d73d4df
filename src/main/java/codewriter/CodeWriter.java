/*
 * Emits the syntax tree as Java source: one public class whose name comes from the program's
 * output name, with each function as a public method inside it. Statements and expressions are
 * written by CodeWriterStatement, which is passed to the base traverser, and optional
 * per-statement notes come from the given InfoWriter. A missing output path prints a stack trace
 * and writes nothing.
 */
package codewriter;

import ast.Ast;
import ast.PrgFunc;
import ast.Program;
import ast.traverser.AstTraverser;
import ast.type.Type;

import java.io.FileNotFoundException;
import java.io.PrintStream;

public class CodeWriter extends AstTraverser<Writer> {
  public CodeWriter(InfoWriter infoWriter) {
    super(new CodeWriterStatement(infoWriter));
  }

  public static void write(Ast ast, InfoWriter infoWriter, String fileName) {
    CodeWriter writer = new CodeWriter(infoWriter);
    try (PrintStream out = new PrintStream(fileName)) {
      writer.visit(ast, new Writer(out));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected Ast visitProgram(Program prog, Writer o) {
    o.wr("public class " + prog.getOutputName() + " {");
    o.nl();
    o.incIndent();
    super.visitProgram(prog, o);
    o.decIndent();
    o.wr("}");
    o.nl();
    return prog;
  }

  @Override
  protected Ast visitPrgFunc(PrgFunc func, Writer o) {
    o.wr("public ");
    // For a function returning Integer with parameters a and b, this produces "public int f( int
    // a, int b) ", followed by the body block.
    o.wr(getTypeString(func.getReturnType()) + " " + func.getName() + "( ");
    for (int i = 0; i < func.getParam().size(); i++) {
      if (i > 0) {
        o.wr(", ");
      }
      // Parameters go through the statement traverser's variable visit, which writes them in
      // declaration form: type, then name.
      getStmt().visit(func.getParam().get(i), o);
    }
    o.wr(") ");
    visit(func.getBody(), o);
    o.nl();
    return func;
  }

  /**
   * Unknown types are written as their own name followed by "?", which makes them stand out in the
   * generated text.
   */
  public static String getTypeString(Type type) {
    switch (type) {
    case Integer: {
      return "int";
    }
    case Pointer: {
      return "Pointer<Integer>";
    }
    case Void: {
      return "void";
    }
    default:
      return type + "?";
    }
  }

}
