package dataflow.copyprop;

import dataflow.DataFlowLooper;
import dataflow.DfVertex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jgrapht.DirectedGraph;

import util.Pair;

/**
 * Forward analysis: in is the intersection of the predecessors' out. Out is in, minus killed
 * copies, plus def.
 */
public class CopyPropagation<V, E> extends DataFlowLooper<Pair<V, V>, E> {
  
  public CopyPropagation(DirectedGraph<DfVertex<Pair<V, V>>, E> dfgraph) {
    super(dfgraph);
  }

  @Override
  protected boolean processBlock(DfVertex<Pair<V, V>> n) {
    boolean changed = false;

    // prepare temporary
    Set<Pair<V, V>> tmp = new HashSet<Pair<V, V>>(in.get(n));
    
    // remove every copy whose destination or source is killed by this block
    Iterator<Pair<V, V>> it = in.get(n).iterator();
    while(it.hasNext()) {
    	Pair<V,V> t = it.next();
        for (Pair<V, V> k : n.getKill()) {
          // kill entries only carry the variable in the second slot
          assert(k.getFirst() == null);
          
          // A copy dies when either end is reassigned. With (a, b) in, assigning b removes it. A
          // parameter's pair (p, null) has no source.
          if(k.getSecond().equals(t.getFirst()) || k.getSecond().equals(t.getSecond()))
          {
        	  tmp.remove(t);
          }
        }
    }

    // add all elements of def
    tmp.addAll(n.getDef());
    
    // calculate changes and update out
    changed = changed || !out.get(n).equals(tmp);
    out.put(n, tmp);

    // reset temporary
    tmp = new HashSet<Pair<V, V>>();
    
    // calculate intersection of all preceding nodes for in
    List<E> pred = new ArrayList<E>(this.graph.incomingEdgesOf(n));
    
    // A vertex with no predecessors gets an empty in.
    if (!pred.isEmpty()) {
      DfVertex<Pair<V, V>> first = graph.getEdgeSource(pred.get(0));
      tmp.addAll(out.get(first));

      // Starting from the first predecessor's out and retaining each one, the first included,
      // yields the intersection.
      for(E e : pred) {
        DfVertex<Pair<V, V>> vertex2 = graph.getEdgeSource(e);
        tmp.retainAll(out.get(vertex2));
      }
    }

    // calculate changes and update in
    changed = changed || !in.get(n).equals(tmp);
    in.put(n, tmp);
    return changed;
  }

  @Override
  protected void init() {
    for (DfVertex<Pair<V, V>> s : this.graph.vertexSet()) {
      in.put(s, new HashSet<Pair<V, V>>());
      out.put(s, new HashSet<Pair<V, V>>());
    }
  }
}
