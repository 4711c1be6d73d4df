/*
 * Runs expression and statement reduction over a tree. For each function, variable usage is
 * collected before any rewriting and handed to the statement traverser, which then reduces the
 * body.
 */
package ast.dataflow;

import ast.Ast;
import ast.PrgFunc;
import ast.traverser.AstTraverser;
import ast.traverser.NopAstStatementTraverser;
import ast.traverser.VariableAccessCollector;

public class ExpressionReduction extends AstTraverser<Void> {

    public ExpressionReduction() {
        super(new StmtReduction());
    }

    public static void normalize(Ast ast) {
        new ExpressionReduction().visit(ast, null);
    }

    @Override
    public StmtReduction getStmt() {
        return (StmtReduction) super.getStmt();
    }

    @Override
    protected Ast visitPrgFunc(PrgFunc node, Void arg) {
        // extract usage information before optimizing the code

        VariableAccessCollector collector = new VariableAccessCollector();
        // The collection runs over the unreduced function, so the used set reflects references as
        // they stood before this pass removed anything.
        new AstTraverser<>(new NopAstStatementTraverser<>(collector)).visit(node, null);
        getStmt().setUsedVariables(collector.getReferenced());

        // optimize the program

        return super.visitPrgFunc(node, null);
    }

}
