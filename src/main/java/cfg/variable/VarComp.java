/*
 * Orders variable names alphabetically by their printed text.
 */
package cfg.variable;

import java.util.Comparator;

public class VarComp implements Comparator<VariableName> {
  @Override
  public int compare(VariableName o1, VariableName o2) {
    return o1.toString().compareTo(o2.toString());
  }
}
