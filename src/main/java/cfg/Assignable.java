/*
 * Subtype of IrElement that declares no members of its own.
 */
package cfg;

public interface Assignable extends IrElement {

}
