/*
 * Indentation is applied lazily: the spaces are printed on the first non-empty write of a line, so
 * changing the level between nl and the next wr still affects that line.
 */
package codewriter;

import java.io.PrintStream;

/**
 * Writes text to a PrintStream and indents every non-empty line by two spaces per level. The
 * caller closes the stream.
 */
public class Writer {
  private PrintStream out;
  private int         indent    = 0;
  private boolean     lineStart = true;

  public Writer(PrintStream out) {
    this.out = out;
  }

  public void wr(Object obj) {
    String text = String.valueOf(obj);
    // Skipping empty text keeps a blank line unindented, since lineStart stays set.
    if (text.isEmpty()) {
      return;
    }
    if (lineStart) {
      for (int i = 0; i < indent; i++) {
        out.print("  ");
      }
      lineStart = false;
    }
    out.print(text);
  }

  public void wrln(Object obj) {
    wr(obj);
    nl();
  }

  public void nl() {
    out.println();
    lineStart = true;
  }

  public void incIndent() {
    indent++;
  }

  public void decIndent() {
    // Checked only when assertions are enabled; otherwise the level can go negative, and the loop
    // in wr then prints no spaces.
    assert (indent > 0);
    indent--;
  }
}
