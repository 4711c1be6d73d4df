/*
 * Writes three fixed Java support files that the generated program needs into the given directory.
 * Main.java starts the program, IoSupport.java wraps console input and output, and Pointer.java
 * emulates pointers over shared list storage. Each file is written in turn through a Writer
 * wrapping a new PrintStream. If one of the files cannot be opened, its stack trace is printed and
 * the files after it are not written.
 */
package codewriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class SupportWriter {
  public static void generateFiles(String directory) {
    PrintStream out;
    try {
      out = new PrintStream(directory + File.separator + "Main.java");
      generateMain(new Writer(out));
      out.close();

      out = new PrintStream(directory + File.separator + "IoSupport.java");
      generateIoSupport(new Writer(out));
      out.close();

      out = new PrintStream(directory + File.separator + "Pointer.java");
      generatePointer(new Writer(out));
      out.close();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * In the emitted Pointer, a copy made with a displacement shares the same backing list and only
   * moves its position. Because of that sharing, free() clears storage seen by every pointer
   * derived from the same allocation.
   */
  private static void generatePointer(Writer out) {
    out.wrln("import java.util.ArrayList;");
    out.nl();
    out.wrln("public class Pointer<T> {");
    out.wrln("  private ArrayList<T> memory;");
    out.wrln("  private int          position = 0;");
    out.nl();
    out.wrln("  public Pointer(int n) {");
    out.wrln("    memory = new ArrayList<T>(n);");
    // The list is filled with n nulls because ArrayList.set only accepts indices that already
    // exist, so setValue fails on an empty list.
    out.wrln("    for (int i = 0; i < n; i++) {");
    out.wrln("      memory.add(null);");
    out.wrln("    }");
    out.wrln("  }");
    out.nl();
    out.wrln("  public Pointer(Pointer<T> old, int displacement) {");
    out.wrln("    memory = old.memory;");
    out.wrln("    position = old.position + displacement;");
    out.wrln("  }");
    out.nl();
    out.wrln("  public void free() {");
    out.wrln("    memory.clear();");
    out.wrln("  }");
    out.nl();
    // Accesses are relative to the pointer's position: with position 2, getValue(3) reads element
    // 5 of the shared list.
    out.wrln("  public T getValue(int offset) {");
    out.wrln("    return memory.get(position + offset);");
    out.wrln("  }");
    out.nl();
    out.wrln("  public void setValue(int offset, T value) {");
    out.wrln("    memory.set(position + offset, value);");
    out.wrln("  }");
    out.wrln("}");
  }

  private static void generateIoSupport(Writer out) {
    out.wrln("import java.util.Scanner;");
    out.nl();
    out.wrln("public class IoSupport {");
    // One Scanner on standard input is shared by every readInt call, so input the scanner has
    // buffered is not lost between calls.
    out.wrln("  private static Scanner s   = new Scanner(System.in);");
    out.nl();
    out.wrln("  public static int readInt() {");
    out.wrln("    return s.nextInt();");
    out.wrln("  }");
    out.nl();
    out.wrln("  public static void writeStr(String string) {");
    out.wrln("    System.out.print(string);");
    out.wrln("  }");
    out.nl();
    out.wrln("  public static void writeNl() {");
    out.wrln("    System.out.println();");
    out.wrln("  }");
    out.nl();
    out.wrln("  public static void writeInt(int value) {");
    out.wrln("    System.out.print(value);");
    out.wrln("  }");
    out.wrln("}");
  }

  /**
   * The emitted entry point expects a class named UserPrg with an int-returning main method, and
   * it uses that return value as the process exit status.
   */
  private static void generateMain(Writer out) {
    out.wrln("public class Main {");
    out.wrln("  public static void main(String[] args) {");
    out.wrln("    UserPrg user = new UserPrg();");
    out.wrln("    System.exit(user.main());");
    out.wrln("  }");
    out.wrln("}");
  }
}
