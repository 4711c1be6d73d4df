/*
 * Subclasses fill in and out in init and recompute one vertex in processBlock. Vertices are
 * visited in the order of the graph's vertexSet, and the loop repeats until a whole pass changes
 * nothing.
 */
package dataflow;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jgrapht.DirectedGraph;

/**
 * Iterative dataflow solver: init() sets up in and out, then processBlock runs over all vertices
 * until a whole pass changes nothing.
 */
public abstract class DataFlowLooper<T, E> {
  protected DirectedGraph<DfVertex<T>, E> graph;
  protected Map<DfVertex<T>, Set<T>> in = new HashMap<DfVertex<T>, Set<T>>();
  protected Map<DfVertex<T>, Set<T>> out = new HashMap<DfVertex<T>, Set<T>>();

  protected DataFlowLooper(DirectedGraph<DfVertex<T>, E> graph) {
    this.graph = graph;
  }

  protected abstract void init();

  /**
   * Recomputes in and out of one vertex and returns whether either changed.
   */
  protected abstract boolean processBlock(DfVertex<T> n);

  public void process() {
    init();
    boolean changed;
    do {
      changed = false;
      for (DfVertex<T> v : graph.vertexSet()) {
        // The |= keeps the pass going after a change, so every vertex is still processed once per
        // pass.
        changed |= processBlock(v);
      }
    } while (changed);
  }

  /**
   * These maps are filled in place and hold results only after process has run.
   */
  public Map<DfVertex<T>, Set<T>> getIn() {
    return in;
  }

  public Map<DfVertex<T>, Set<T>> getOut() {
    return out;
  }
}
