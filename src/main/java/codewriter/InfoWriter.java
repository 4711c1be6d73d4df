/*
 * Supplies optional text to append as a comment after each written statement.
 */
package codewriter;

import ast.statement.Statement;

public interface InfoWriter {
  public String get(Statement stmt);
}
