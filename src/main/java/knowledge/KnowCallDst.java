/*
 * Tells which functions an IR element calls and builds the program's call graph from that. Each
 * program function maps to the linked calls found in it, while system and library functions map to
 * empty sets, so they become vertices without outgoing edges. init must run before getCallgraph,
 * which reads the app from the stored base.
 */
package knowledge;

import cfg.IrElement;
import cfg.function.Function;
import cfg.function.LibFunction;
import cfg.function.PrgFunction;
import cfg.function.SysFunction;

import graph.SimpleEdge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.DirectedGraph;

public class KnowCallDst extends KnowledgeEntry {

	private KnowledgeBase base;

	@Override
	public void init(KnowledgeBase base) {
		this.base = base;
	}

	public Set<Function> getCallDst(IrElement node) {
		// A fresh visitor per query keeps results from different elements apart.
		KnowCallDstVisitor visitor = new KnowCallDstVisitor();
		visitor.visit(node, null);
		return visitor.getDst();
	}

	public DirectedGraph<Function, SimpleEdge<Function>> getCallgraph() {
		HashMap<Function, Set<Function>> callDst = new HashMap<Function, Set<Function>>();
		for (PrgFunction func : base.getApp().getFunctions()) {
			callDst.put(func, getCallDst(func));
		}
		for (SysFunction func : base.getApp().getAsmfunc().getAll())
			callDst.put(func, new HashSet<Function>());
		for (LibFunction func : base.getApp().getDynlib().getFunctions())
			callDst.put(func, new HashSet<Function>());

		return new Callgraph(callDst);
	}
}
