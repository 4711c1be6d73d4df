/*
 * Generic vertex for the dataflow graphs. Builders such as LiveVarGb create one per statement, and
 * the solvers read its three sets. Two statements with equal sets therefore remain distinct keys
 * in the in and out maps.
 */
package dataflow;

import java.util.Collection;

/**
 * Dataflow vertex holding fixed def, use and kill sets. The sets may be shared and are never
 * modified. Equality is identity.
 */
public class AstBlock<T> implements DfVertex<T> {
  private final Collection<T> def;
  private final Collection<T> use;
  private final Collection<T> kill;

  public AstBlock(Collection<T> def, Collection<T> use, Collection<T> kill) {
    this.def = def;
    this.use = use;
    this.kill = kill;
  }

  @Override
  public Collection<T> getDef() {
    return def;
  }

  @Override
  public Collection<T> getUse() {
    return use;
  }

  @Override
  public Collection<T> getKill() {
    return kill;
  }

  @Override
  public String toString() {
    return "def" + def + " use" + use + " kill" + kill;
  }
}
