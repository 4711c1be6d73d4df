/*
 * Expression that takes the address of an array access and prints with an @ prefix. A setter lets
 * the access be replaced.
 */
package ast.expression;

import ast.variable.ArrayAccess;

/**
 * Reference to an array access by its address.
 *
 */
public class VariablePtrOf extends Expression {

    private ArrayAccess var;

    public VariablePtrOf(ArrayAccess variable) {
        this.var = variable;
    }

    public ArrayAccess getVar() {
        return var;
    }

    public void setVar(ArrayAccess var) {
        this.var = var;
    }

    @Override
    public String toString() {
        return "@" + var;
    }
}
