/*
 * Common view of IR elements that write one or more assignable destinations.
 */
package cfg.statement;

import cfg.Assignable;
import cfg.IrElement;

import java.util.List;

public interface Assignment extends IrElement
{
	public List<Assignable> getDestination();
}
