/*
 * Node of the IR tree: each element reports its IrType and its child elements.
 */
package cfg;

import java.util.List;

public interface IrElement {
	public IrType getIrType();
	public List<? extends IrElement> getChildren();

}
