/*
 * Runs each matcher on a fresh iterator over the same IR element and returns the ones that
 * finished without error.
 */
package cfg.matcher;

import cfg.IrElement;
import cfg.IrItr;

import java.util.HashSet;
import java.util.Set;

public class MultiMatcher {
	private Set<? extends Matcher> matcher;
	
	public MultiMatcher( Set<? extends Matcher> matcher ) {
		this.matcher = matcher;
	}
	
	public Set<? extends Matcher> match(IrElement cfg) {
		Set<Matcher> result = new HashSet<>();
		for( Matcher e : matcher ) {
			e.parse(new IrItr(cfg));
			if( !e.hasError() )
				result.add(e);
		}
		return result;
	}

}
