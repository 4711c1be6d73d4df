/*
 * Knowledge entry that needs no setup and hands call detection to KnowFuncCallVisitor.
 */
package knowledge;

import cfg.IrElement;

public class KnowFuncCall extends KnowledgeEntry {

	@Override
	public void init(KnowledgeBase base) {
	}

	public boolean hasFuncCall(IrElement node) {
		return KnowFuncCallVisitor.hasFuncCall(node);
	}

}
