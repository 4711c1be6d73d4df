/*
 * For each AST function, finds variables that may share one name by building a conflict graph and
 * colouring it greedily. Each colour group is then handed to VariableMerger. There are three
 * sources of edges, each forbidding a merge: variables of different types, variables live together
 * after the same statement, and pairs with no dependency path in either direction. removed is
 * reset on each process call and accumulates what merge returns for all functions.
 * VariableReduction uses it to repeat this phase until nothing is merged.
 */
package phases.ast;

import ast.PrgFunc;
import ast.VariableMerger;
import ast.statement.Statement;
import ast.traverser.AstTraverser;
import ast.traverser.AstVarDependency;
import ast.traverser.AstVariableCollector;
import ast.traverser.NopAstStatementTraverser;
import ast.traverser.VariableAccessCollector;
import ast.type.Type;
import ast.variable.Variable;

import cfg.Application;

import dataflow.livevar.LiveVarGb;
import dataflow.livevar.LiveVariableAlgo;

import graph.SimpleDirected;
import graph.SimpleUndirected;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.alg.ChromaticNumber;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import util.Pair;

public class Coalescing extends Phase {

	private int removed;
	
	public Coalescing( Upcompiler u ) {
		super(u);
	}
	
	public final int getRemoved() {
		return removed;
	}
	
	@Override
	public String getDescription() {
		return "coalescing variables";
	}

	@Override
	public boolean process(Application prg) {
		removed = 0;
		for( PrgFunc func : prg.getPrg().getFunction() ) {
			List<Variable> func_vars = AstVariableCollector.process(func);
			SimpleUndirected<Variable> graph = new SimpleUndirected<Variable>();
			for( Variable v : func_vars )
				graph.addVertex(v);
			
			addTypeRestrictions(func, graph);
			addLiverangeRestrictions( func, graph );
			// Together with the other two restrictions, this leaves mergeable only those pairs of
			// variables that are related through dependencies, have the same type and are never
			// live at the same time.
			addUnrelatedRestrictions(func, func_vars, graph);
			
			Map<Integer, Set<Variable>> nodesPerColor = ChromaticNumber
					.findGreedyColoredGroups(graph);
			Set<List<Variable>> merge_list = new HashSet<List<Variable>>();
			for (Set<Variable> grp : nodesPerColor.values()) {
				List<Variable> list = new ArrayList<Variable>(grp);
				// Each colour group becomes a sorted list, so the order given to the merger does
				// not depend on set iteration.
				Collections.sort(list);
				merge_list.add(list);
			}
			removed += VariableMerger.merge(func, merge_list);
		}
		
		return true;
	}

	
	private static void addUnrelatedRestrictions(PrgFunc func,
			List<Variable> func_vars, SimpleUndirected<Variable> graph) {
		
		// Pairs linked by the transitive dependency closure in either direction are connected in
		// undep. The complement then holds exactly the unrelated pairs, which become conflict
		// edges.
		SimpleDirected<Variable> dependencies = AstVarDependency.process(func);
		transitiveClosure(dependencies);
		SimpleUndirected<Variable> undep = new SimpleUndirected<Variable>();
		for( Variable v : func_vars )
			undep.addVertex(v);
		
		for( Variable v1 : func_vars ) {
			for( Variable v2 : func_vars ) {
				if( dependencies.containsEdge(v1,v2) ) {
					undep.addEdge(v1,v2);
				}
			}
		}
		
		for( Pair<Variable,Variable> pair : undep.complement().edgeSet()) {
			// The self-pairs from the complement are skipped so no vertex gets a loop.
			if( !pair.getFirst().equals(pair.getSecond()) )
				graph.addEdge(pair.getFirst(), pair.getSecond());
		}
		
		
	}

	private static void addLiverangeRestrictions(PrgFunc func,
			SimpleUndirected<Variable> graph) {
		// Every two variables in one live-out set conflict. For example, an out-set {a, b, c} adds
		// a-b, a-c and b-c.
		for (List<Variable> liverange : getLiveRange(func)) {
			for (Variable v1 : liverange)
				for (Variable v2 : liverange)
					if (v1 != v2)
						graph.addEdge(v1, v2);
		}
	}

	private static void addTypeRestrictions(PrgFunc func,
			SimpleUndirected<Variable> graph) {
		Map<Type, Set<Variable>> bytype = getTypeBuckets(func);
		for (Type type1 : bytype.keySet()) {
			for (Type type2 : bytype.keySet()) {
				// Every two different type buckets are fully connected. For example, int {a, b}
				// and bool {c} give a-c and b-c. Variables in no bucket, such as those larger than
				// one register or never defined, get no type edges.
				if (!type1.equals(type2)) {
					for (Variable v1 : bytype.get(type1)) {
						for (Variable v2 : bytype.get(type2)) {
							graph.addEdge(v1, v2);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Warshall's closure with the intermediate vertex v2 in the outer loop. For example, a→b and
	 * b→c add a→c. Only edges are added here, so the vertex sets being iterated do not change.
	 */
	private static void transitiveClosure( SimpleDirected<Variable> g ) {
		for( Variable v2 : g.vertexSet() ) {
			for( Variable v1 : g.vertexSet() ) {
				for( Variable v3 : g.vertexSet() ) {
					if( g.containsEdge(v1,v2) && g.containsEdge(v2,v3) ) 
						g.addEdge(v1,v3);
				}
			}
		}
	}

	private static Map<Type, Set<Variable>> getTypeBuckets(PrgFunc func) {
		Map<Type, Set<Variable>> bytype = new HashMap<Type, Set<Variable>>();
		VariableAccessCollector vac = new VariableAccessCollector();
		new AstTraverser<Void>(new NopAstStatementTraverser<Void>(vac))
				.visit(func, null);
		// The defined variables are copied into a set so a variable defined several times is
		// bucketed once.
		for (Variable dv : new HashSet<Variable>(vac.getDefined())) {
			// allow only one register variables
			if (dv.getSize() > 1)
				continue;

			Set<Variable> vars;
			if (bytype.containsKey(dv.getType()))
				vars = bytype.get(dv.getType());
			else {
				vars = new HashSet<Variable>();
				bytype.put(dv.getType(), vars);
			}
			vars.add(dv);
		}
		return bytype;
	}

	private static Set<List<Variable>> getLiveRange(PrgFunc func) {
		LiveVarGb graph = new LiveVarGb();
		graph.build(func);
		LiveVariableAlgo<Variable> algo = new LiveVariableAlgo<Variable>(graph.getGraph());
		algo.process();
		Set<List<Variable>> liverange = new HashSet<List<Variable>>();
		for( Statement p1 : graph.getMapping().keySet() ) {
			// This is the live-out set of the statement's dataflow vertex. It is sorted so equal
			// sets from different statements collapse into one list.
			List<Variable> l = new ArrayList<Variable>( algo.getOut().get( graph.getMapping().get(p1) ));
			Collections.sort(l);
			liverange.add(l);
		}
		return liverange;
	}

	
	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}

}
