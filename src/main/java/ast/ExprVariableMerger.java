/*
 * Rewrites linked variable references in expressions so each points at the representative of its
 * merge group. The mapping sends every group member to the group's ordered list.
 */
package ast;

import ast.expression.Expression;
import ast.traverser.AstExpressionTraverser;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;
import ast.variable.VariableRefUnlinked;

import java.util.List;
import java.util.Map;

class ExprVariableMerger extends AstExpressionTraverser<Map<Variable, List<Variable>>> {

    /**
     * A variable in the mapping is replaced by the first element of its group list, which may be
     * itself; variables absent from the map are returned as they are.
     */
    Variable getReplacement(Variable original, Map<Variable, List<Variable>> mapping) {
        if (mapping.containsKey(original)) {
            return mapping.get(original).get(0);
        }

        return original;
    }

    @Override
    protected Expression visitVariableRefLinked(VariableRefLinked expr, Map<Variable, List<Variable>> mapping) {
        // A fresh reference node is built even when the target variable stays the same.
        return new VariableRefLinked(getReplacement(expr.getReference(), mapping));
    }

    @Override
    protected Expression visitVariableRefUnlinked(VariableRefUnlinked expr, Map<Variable, List<Variable>> mapping) {
        throw new RuntimeException("Not yet implemented");
    }
}
