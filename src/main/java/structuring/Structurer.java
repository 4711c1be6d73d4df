/*
 * Converts a flat program function into a structured AST function. structure first translates each
 * basic block into a block statement, kept in a map from block to AST. It then applies pattern
 * matchers repeatedly; each match merges a subgraph into one new block whose AST is built from its
 * parts. Three rounds with growing pattern lists run until one vertex remains or nothing matches,
 * and Fallback turns any remainder into a dispatch loop. process wraps the result with a name,
 * generic parameters and pointer definitions.
 */
package structuring;

import ast.PrgFunc;
import ast.statement.BlockStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.type.Type;
import ast.variable.Variable;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.function.FuncProtParam;
import cfg.function.FunctionGraph;
import cfg.function.PrgFunction;
import cfg.variable.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jgrapht.DirectedGraph;

import structuring.matcher.BusyWaitMatcher;
import structuring.matcher.CaseMatcher;
import structuring.matcher.CompositionMatcher;
import structuring.matcher.EndlessLoop;
import structuring.matcher.IfThenElseMatcher;
import structuring.matcher.IfThenMatcher;
import structuring.matcher.IfThenReturnMatcher;
import structuring.matcher.Pattern;
import structuring.matcher.ShortCircuitMatcher;
import structuring.matcher.WhileMatcher;

import util.NumPrint;
import util.StmtUtil;

/**
 * Reduces BasicBlocks to ASTs.
 */
public class Structurer {

	/**
	 * @param f flat function
	 * @return structured function
	 */
	public static PrgFunc process(PrgFunction f) {
		// The name is "func" followed by the address as printed by NumPrint.
		PrgFunc func = new PrgFunc(structure(f.getGraph(), f.getAddr()), "func"+NumPrint.toString(f.getAddr()), f.getReturnType());
		
		// add params to function
		for(FuncProtParam param : f.getParam()) {
			Variable p = new Variable(param.name, Type.Generic);
			func.getParam().add(p);
		}
		
		// make function pointers explicit
		BlockStmt body = new BlockStmt();
		for(Array ptr : f.getArrays())
			// dismiss not initialized pointers
			if(ptr.getSize() > 1)
				body.addCode(new VarDef(new Variable(ptr.getName().toString(), Type.Pointer, (int)ptr.getSize())));
		body.addCode(func.getBody());
		
		func.setBody(body);
		
		return func;
	}

	/**
	 * Reduce graph to a AST
	 * @param graph CFG
	 * @param addr function address
	 * @return AST
	 */
	private static Statement structure(FunctionGraph graph, long addr) {
		Map<BasicBlock, Statement> mapping = new HashMap<>();

		// initial BB<->AST mapping
		for(BasicBlock bb : graph.vertexSet()) {
			List<cfg.statement.Statement> stmts = bb.getCode();
			assert StmtUtil.getNrOfStmts(stmts) >= 1;
			
			BlockStmt blockstmt = Translator.translate(stmts);
			// All statements but the last are marked deleted after translation; the last one stays
			// because Fallback reads it as the block's jump.
			for(cfg.statement.Statement stmt : stmts.subList(0, stmts.size() - 1))
				stmt.setDeleted();
			assert blockstmt != null;
			mapping.put(bb, blockstmt);
		}

		Merger merger = new Merger(graph);

		// non optimal reduction
		while(graph.vertexSet().size() > 1) {
			List<Pattern> patterns = new ArrayList<>(); 
			patterns.add(new ShortCircuitMatcher());
			if(!reduce(patterns, graph, merger, mapping))
				break;
		}
		
		// we assume only loops after their deletion
		while(graph.vertexSet().size() > 1) {
			List<Pattern> patterns = new ArrayList<>(); 
			patterns.add(new BusyWaitMatcher());
			patterns.add(new EndlessLoop());
			patterns.add(new CompositionMatcher());
			
			if(!reduce(patterns, graph, merger, mapping))
				break;
		}
		
		// complete reduction
		while(graph.vertexSet().size() > 1) {
			List<Pattern> patterns = new ArrayList<>(); 
			patterns.add(new BusyWaitMatcher());
			patterns.add(new WhileMatcher());
			patterns.add(new IfThenReturnMatcher());
			patterns.add(new IfThenMatcher());
			patterns.add(new IfThenElseMatcher());
			patterns.add(new EndlessLoop());
			patterns.add(new CompositionMatcher());
			patterns.add(new CaseMatcher());
			
			if(!reduce(patterns, graph, merger, mapping))
				break;
		}
		
		// dismantle remaining graph into mess
		if(graph.vertexSet().size() > 1)
			Fallback.fallback(graph, mapping);

		assert graph.vertexSet().size() == 1;
		return mapping.get(graph.vertexSet().iterator().next());
	}

	/**
	 * Returns true after the first merge and false when no matcher fits any vertex. Returning
	 * right after the merge matters, because the merge changes the vertex set being iterated.
	 */
	private static boolean reduce(List<Pattern> patterns,
			DirectedGraph<BasicBlock, BbEdge> graph, Merger merger, Map<BasicBlock, Statement> mapping) {
		
		for(Pattern matcher : patterns) {
			for(BasicBlock root : graph.vertexSet()) {
				if(matcher.match(root)) {
					// only the first found subgraph is used
					ArrayList<BasicBlock> nodes = matcher.vertices().get(0);
					ArrayList<BbEdge> edges = matcher.edges().get(0);

					// Only the first internalVertices nodes and internalEdges edges are replaced;
					// the remaining entries are only passed to getStmtCode and getNewJump.
					List<BasicBlock> internalnodes = nodes.subList(0, matcher.internalVertices());
					assert edges.size() >= matcher.internalEdges();
					List<BbEdge> internaledges = edges.subList(0, matcher.internalEdges());

					// merge subgraph to one BasicBlock
					Statement internalcode = matcher.getStmtCode(nodes, mapping);
					// The new block reuses the id of the first internal node, and its code is the
					// jump supplied by the matcher.
					BasicBlock bb = new BasicBlock(internalnodes.get(0).getId());
					bb.addCode(matcher.getNewJump(nodes));
					merger.merge(internalnodes, internaledges, bb);
					mapping.put(bb, internalcode);

					return true;
				}
			}
		}
		
		return false;
	}
}
