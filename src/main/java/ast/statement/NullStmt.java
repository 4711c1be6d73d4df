/*
 * Empty statement with no state; the statement traverser returns it unchanged.
 */
package ast.statement;

public class NullStmt extends Statement {
}
