/*
 * Dumps a collection of functions as a plain-text listing of their basic blocks. The inherited
 * traverser walks each function and block, and the overrides add a header, a numeric block label
 * and trailing blank lines around each. Every statement that is not marked deleted is printed as
 * one line. If the output file cannot be opened, the stack trace is printed and nothing is
 * written.
 */
package codewriter;

import cfg.IrTraverser;
import cfg.basicblock.BasicBlock;
import cfg.function.PrgFunction;
import cfg.statement.Statement;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Collection;

import util.NumPrint;

public class BbWriter extends IrTraverser<Void, Writer> {
  public static void write(Collection<PrgFunction> prog, String fileName) {
    BbWriter writer = new BbWriter();
    try (PrintStream out = new PrintStream(fileName)) {
      writer.visit(prog, new Writer(out));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected Void visitPrgFunction(PrgFunction func, Writer wr) {
    wr.wrln(func.toString() + ":");
    // The super call must sit between the header and the separator so that the blocks appear
    // inside the function's section.
    super.visitPrgFunction(func, wr);
    wr.wrln("--------------------");
    wr.wrln("");
    return null;
  }

  @Override
  protected Void visitBasicBlock(BasicBlock bb, Writer wr) {
    wr.wrln(NumPrint.toString(bb.getId()) + ":");
    super.visitBasicBlock(bb, wr);
    wr.wrln("");
    return null;
  }

  @Override
  protected Void visitStatement(Statement stmt, Writer wr) {
    // Deleted statements stay in the block but are left out of the listing. Because super is not
    // called here, a statement's own sub-elements are not traversed.
    if (!stmt.isDeleted()) {
      wr.wrln(stmt);
    }
    return null;
  }
}
