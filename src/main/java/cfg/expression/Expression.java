package cfg.expression;

import cfg.IrElement;

/**
 * An expression which might be part of a statement.
 * 
 */
public interface Expression extends IrElement {

}
