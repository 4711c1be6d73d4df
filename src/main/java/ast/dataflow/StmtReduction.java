/*
 * Statement half of reduction. Expressions go to an ExprReduction, definitions of variables
 * missing from the used set become NullStmt, and assignments of a linked variable to itself are
 * removed. setUsedVariables must be called before a function is visited, because visitVarDef reads
 * the set.
 */
package ast.dataflow;

import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.NullStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.traverser.AstStatementTraverser;
import ast.variable.Variable;
import ast.variable.VariableRefLinked;

import java.util.Set;

class StmtReduction extends AstStatementTraverser<Void> {

    private ExprReduction exptrav = new ExprReduction();
    /**
     * Variables referenced in the current function, supplied by ExpressionReduction before each
     * function is visited.
     */
    private Set<Variable> used;

    @Override
    public Expression visit(Expression expr, Void arg) {
        return exptrav.visit(expr, arg);
    }

    public void setUsedVariables(Set<Variable> used) {
        this.used = used;
    }

    @Override
    public Variable visit(Variable var, Void arg) {
        return exptrav.visit(var, arg);
    }

    @Override
    protected Statement visitVarDef(VarDef node, Void arg) {
        // The lookup relies on Variable equality; a variable with no collected reference loses its
        // definition.
        if (!used.contains(node.getVariable())) {
            // remove variable definition of unused variables
            return new NullStmt();
        }
        return super.visitVarDef(node, null);
    }

    @Override
    protected Statement visitAssignmentStmt(AssignmentStmt node, Void arg) {
        if (node.getSource() instanceof VariableRefLinked && node.getDestination() instanceof VariableRefLinked) {
            // could be the same variable
            VariableRefLinked source = (VariableRefLinked) node.getSource();
            VariableRefLinked destination = (VariableRefLinked) node.getDestination();

            // The referenced variables are compared by identity, so x = x becomes a NullStmt. Any
            // other assignment is visited normally, which reduces its expressions.
            if (source.getReference() == destination.getReference()) {
                // remove self-assignments
                return new NullStmt();
            }
        }

        return super.visitAssignmentStmt(node, null);
    }
}
