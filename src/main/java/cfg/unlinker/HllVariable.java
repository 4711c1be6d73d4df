/*
 * A VariableName keyed only by its text. Two instances with the same string are equal and hash
 * alike, so they merge in sets and maps, though matchers that compare names with == still tell
 * them apart. It always reports local scope only.
 */
package cfg.unlinker;

import cfg.variable.VariableName;

/**
 * Name of a high-level-language variable. Equal names are the same variable.
 */
public class HllVariable implements VariableName
{
	private final String name;

	public HllVariable(String name)
	{
		this.name = name;
	}

	@Override
	public boolean onlyLocalScope()
	{
		return true;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return name.equals(((HllVariable) obj).name);
	}
}
