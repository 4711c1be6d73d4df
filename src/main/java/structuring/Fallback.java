/*
 * Turns a function graph the matchers could not reduce into one block that holds a dispatch loop.
 * Each basic block gets an integer index by sorted id. Its AST from the map is wrapped in a block
 * followed by an assignment to _next that selects the successor's index. A while(true) case over
 * _next then runs these blocks. Finally the whole graph is replaced by one block containing a nop,
 * and that block's map entry is the loop.
 */
package structuring;

import ast.expression.BooleanConstant;
import ast.expression.Expression;
import ast.expression.IfExpr;
import ast.expression.IntConstant;
import ast.statement.AssignmentStmt;
import ast.statement.BlockStmt;
import ast.statement.CaseStmt;
import ast.statement.NullStmt;
import ast.statement.Statement;
import ast.statement.WhileStmt;
import ast.variable.VariableRefUnlinked;

import cfg.basicblock.BasicBlock;
import cfg.basicblock.BbEdge;
import cfg.function.FunctionGraph;
import cfg.statement.JumpStmt;
import cfg.statement.NopStmt;

import graph.algorithm.FindEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dismantle remaining CFG in the most naive way
 */
public class Fallback {
	
	/**
	 * Name of the dispatch variable that holds the index of the next block to run.
	 */
	static final String switchvar = "_next";

	/**
	 * Puts the fallback AST into map
	 */
	public static void fallback(FunctionGraph func, Map<BasicBlock, Statement> map) {
		Map<Integer, Statement> mapping = new HashMap<>();
		
		// get jump <-> bb mapping
		HashMap<Long, Integer> jmpmap = new HashMap<>();
		ArrayList<Long> ids = new ArrayList<>(func.vertexSet().size());
		{
			for(BasicBlock bb : func.vertexSet())
				ids.add(bb.getId());
			// Sorting makes the indices independent of set iteration order: ids 7, 3, 12 become
			// 3→0, 7→1, 12→2.
			Collections.sort(ids);
			// Keys are block ids and values are positions in the sorted list; jump targets are
			// looked up by id.
			for(int i=0; i<ids.size(); ++i)
				jmpmap.put(func.getVertex(ids.get(i)).getId(), i);
		}
		
		// convert BBs to blocks
		for(int i=0; i<ids.size(); ++i) {
			BlockStmt blockstmt = new BlockStmt();
			mapping.put(i, blockstmt);
			
			BasicBlock bb = func.getVertex(ids.get(i));
			
			blockstmt.addCode(map.get(bb));
			// Only a trailing JumpStmt produces an assignment to _next; a block ending in anything
			// else gets none.
			cfg.statement.Statement jump = bb.getCode().getLast();
			if(jump instanceof JumpStmt)
				blockstmt.addCode(convertJmpToExpr((JumpStmt)jump, jmpmap));
		}
		
		// add case switch
		BlockStmt loop = new BlockStmt();
		{
			// Before the loop, _next is set to the entry block's index, so the first case taken is
			// the entry.
			BasicBlock firstBlock = FindEntry.getEntry(func);
			loop.addCode(new AssignmentStmt(
					new VariableRefUnlinked(switchvar),
					new IntConstant(jmpmap.get(firstBlock.getId()))));
			
			Statement switchstmt = new CaseStmt(
					new VariableRefUnlinked(switchvar), mapping, new NullStmt());
			
			// The loop condition is the constant true, and the case's default is a NullStmt.
			loop.addCode(new WhileStmt(new BooleanConstant(true), switchstmt));
		}
		
		// merge into one BB
		Set<BasicBlock> nodes = func.vertexSet();
		Set<BbEdge> edges = func.edgeSet();
		List<cfg.statement.Statement> nop = new ArrayList<>();
		nop.add(new NopStmt());
		// The replacement block gets id 0 and a single NopStmt as its code; all current vertices
		// and edges are handed to Merger.
		BasicBlock bb = new BasicBlock(0);
		bb.setCode(nop);
		new Merger(func).merge(nodes, edges, bb);
		// The loop becomes the AST of the sole remaining vertex, which Structurer then returns.
		map.put(bb, loop);
	}

	/**
	 * Convert BB outgoing edges to assignment/case
	 */
	private static Statement convertJmpToExpr(JumpStmt jmp,
			HashMap<Long, Integer> jmpmap) {

		// The number of jump targets decides the encoding.
		switch(jmp.getJmpDst().size()) {
			case 0:
				throw new RuntimeException("Jump needs at least one output");
			case 1:
				return new AssignmentStmt(
						new VariableRefUnlinked(switchvar),
						new IntConstant(jmpmap.get(jmp.getJmpDst().get(0))));
			// With two targets, the IfExpr gets the second target's index first and the first
			// target's index second; targets with indices 0 and 1 give IfExpr(cond, 1, 0).
			case 2:
				int a = jmpmap.get(jmp.getJmpDst().get(1));
				int b = jmpmap.get(jmp.getJmpDst().get(0));
				
				Expression cond = Translator.translate(jmp.getExpression());
				Expression value = new IfExpr(cond, new IntConstant(a),new IntConstant(b));
				
				return new AssignmentStmt(new VariableRefUnlinked(switchvar), value);
			// With more targets, case label i assigns the index of the i-th target. The labels are
			// therefore positions 0..n-1 in the jump's target list, not block ids.
			default:
				Map<Integer, Statement> switchmap = new HashMap<Integer, Statement>(jmp.getJmpDst().size());
				for(int i=0; i<jmp.getJmpDst().size(); ++i) {
					int v = jmpmap.get(jmp.getJmpDst().get(i));
					
					Statement head = new AssignmentStmt(
							new VariableRefUnlinked(switchvar),
							new IntConstant(v));
					
					switchmap.put(i, head);
				}
				
				return new CaseStmt(
						Translator.translate(jmp.getExpression()),
						switchmap,
						new NullStmt());
		}
	}
}
