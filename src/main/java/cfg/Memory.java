/*
 * Combines Expression with Assignable for IR nodes that can be both read and written.
 */
package cfg;

import cfg.expression.Expression;

public interface Memory extends Expression, Assignable{

}
