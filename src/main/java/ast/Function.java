/*
 * Abstract base for functions that exposes a name, a return type and a list of parameter
 * variables.
 */
package ast;

import ast.type.Type;
import ast.variable.Variable;

import java.util.List;

public abstract class Function implements Ast {

    public abstract String getName();

    public abstract Type getReturnType();

    public abstract List<Variable> getParam();
}
