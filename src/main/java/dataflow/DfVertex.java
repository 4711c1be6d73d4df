/*
 * A dataflow graph node exposing its def, use and kill sets.
 */
package dataflow;

import java.util.Collection;

public interface DfVertex<V> {
  Collection<V> getDef();
  Collection<V> getUse();
  Collection<V> getKill();
}
