package phases.ast;

import ast.PrgFunc;
import ast.statement.Statement;

import cfg.Application;

import dataflow.DfVertex;
import dataflow.copyprop.CopyPropGb;
import dataflow.copyprop.CopyPropagation;
import dataflow.copyprop.CopyReplacer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jgrapht.DirectedGraph;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

import util.Pair;

public class CopyPropagator extends Phase {

	public CopyPropagator(Upcompiler u) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "propagating copies of variables";
	}

	@Override
	public boolean process(Application prg) {
		for( PrgFunc func : prg.getPrg().getFunction() ) {
			// clear until finished		
			while( true ) {
				CopyPropGb gb = new CopyPropGb();
				gb.build(func);
				
				DirectedGraph graph = gb.getGraph();
				
				CopyPropagation algo = new CopyPropagation(graph);
				algo.process();
				
				Map exprs = new HashMap();
				for( Statement stmt : gb.getMapping().keySet() ) {
					DfVertex vertex = gb.getMapping().get(stmt);
					// These are pairs of variable and known copy taken from the statement's
					// in-set. Each variable may carry at most one copy at a statement. A parameter's
					// pair has no copy and is passed over.
					Set<Pair> variables = (Set<Pair>) algo.getIn().get(vertex);
					assert variables != null;
					Map setVars = new HashMap();
					for( Pair expr : variables ) {
						assert expr.getFirst() != null;
						if( expr.getSecond() == null )
							continue;
						assert !setVars.containsKey(expr.getFirst());
						setVars.put(expr.getFirst(), expr.getSecond());
					}
					exprs.put(stmt, setVars);
				}
				
				int replaced = CopyReplacer.process(func.getBody(), exprs );
				if( replaced <= 0 )
					break;
			}
		}
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}

}
