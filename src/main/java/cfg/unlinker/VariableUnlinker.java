package cfg.unlinker;

import cfg.IrElement;
import cfg.IrReplaceExprTraverser;
import cfg.expression.Expression;
import cfg.expression.VariableRefLinked;
import cfg.expression.VariableRefUnlinked;

import java.util.Collection;

/**
 * Transforms {@link VariableRefLinked} instances to {@link VariableRefUnlinked}
 * instances.
 * 
 */
public class VariableUnlinker extends IrReplaceExprTraverser<Void>
{
	/**
	 * Converts {@link VariableRefLinked} instances to
	 * {@link VariableRefUnlinked} instances.
	 * 
	 * @param data
	 *            elements to traverse
	 */
	public static void unlink(Collection<? extends IrElement> data)
	{
		// Starts a fresh traverser with no state.
		new VariableUnlinker().visitCollection(data, null);
	}

	@Override
	protected Expression visitVariableRefLinked(VariableRefLinked variable, Void arg)
	{
		// Only the text of the referenced name survives; the new reference keeps no link to the
		// variable.
		final String str = variable.getReference().getName().toString();
		return new VariableRefUnlinked(new HllVariable(str));
	}
}
