/*
 * Statement half of variable merging. Expressions and variables are delegated to an
 * ExprVariableMerger that receives the same mapping, and definitions of variables merged into
 * another one are removed.
 */
package ast;

import ast.expression.Expression;
import ast.statement.NullStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.traverser.AstStatementTraverser;
import ast.variable.Variable;

import java.util.List;
import java.util.Map;

class StmtVariableMerger extends AstStatementTraverser<Map<Variable, List<Variable>>> {

    private ExprVariableMerger exptrav = new ExprVariableMerger();

    @Override
    public Expression visit(Expression expr, Map<Variable, List<Variable>> mapping) {
        return exptrav.visit(expr, mapping);
    }

    @Override
    public Variable visit(Variable var, Map<Variable, List<Variable>> mapping) {
        return exptrav.visit(var, mapping);
    }

    @Override
    protected Statement visitVarDef(VarDef node, Map<Variable, List<Variable>> mapping) {
        // This is an identity comparison, so only a variable whose representative is a different
        // object loses its definition; e.g. with group [p, x] the definition of x becomes a
        // NullStmt while the definition of p stays.
        if (exptrav.getReplacement(node.getVariable(), mapping) != node.getVariable()) {
            // the replacing variable keeps its own definition

            return new NullStmt();
        }

        return node;
    }

}
