/*
 * The minimal contract every variable name supplies, including its hash code.
 */
package cfg.variable;

public interface VariableName {
  public boolean onlyLocalScope();

  @Override
  public int hashCode();
}
