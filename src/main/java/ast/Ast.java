package ast;

/**
 * Common interface for all syntax tree classes that can be traversed.
 *
 */
public interface Ast {
}
