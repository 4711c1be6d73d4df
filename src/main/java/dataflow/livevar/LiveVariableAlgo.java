/*
 * Concrete DataFlowLooper: init gives every vertex empty in and out sets, and processBlock
 * recomputes one vertex from the current in sets of its successors.
 */
package dataflow.livevar;

import dataflow.DataFlowLooper;
import dataflow.DfVertex;

import graph.SimpleEdge;

import java.util.HashSet;
import java.util.Set;

import org.jgrapht.DirectedGraph;

/**
 * Backward liveness: in = use + (out - def). Out is the union of the successors' in plus def, so a
 * variable written but never read still interferes with everything live at that point.
 */
public class LiveVariableAlgo<V> extends DataFlowLooper<V, SimpleEdge<DfVertex<V>>> {

  public LiveVariableAlgo(DirectedGraph<DfVertex<V>, SimpleEdge<DfVertex<V>>> graph) {
    super(graph);
  }

  @Override
  protected void init() {
    for (DfVertex<V> v : graph.vertexSet()) {
      in.put(v, new HashSet<V>());
      out.put(v, new HashSet<V>());
    }
  }

  @Override
  protected boolean processBlock(DfVertex<V> n) {
    Set<V> nout = new HashSet<V>();
    for (SimpleEdge<DfVertex<V>> e : graph.outgoingEdgesOf(n)) {
      nout.addAll(in.get(graph.getEdgeTarget(e)));
    }
    // Built from nout before def is added. Example: def {a}, use {b} and successors live {a, c}
    // give in {b, c} and out {a, c}.
    Set<V> nin = new HashSet<V>(nout);
    nin.removeAll(n.getDef());
    nin.addAll(n.getUse());
    nout.addAll(n.getDef());

    // The sets are compared by content, and the new ones replace the old ones, so later vertices
    // in the same pass already see them.
    boolean changed = !nout.equals(out.get(n)) || !nin.equals(in.get(n));
    out.put(n, nout);
    in.put(n, nin);
    return changed;
  }
}
