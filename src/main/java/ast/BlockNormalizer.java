/*
 * Flattens nested blocks throughout a tree. Each block's statements are visited first. Nested
 * blocks are then spliced into their parent, empty statements are dropped, and the block collapses
 * according to its size. Expressions and variables are returned unchanged, so only statements are
 * rewritten.
 */
package ast;

import ast.expression.Expression;
import ast.statement.BlockStmt;
import ast.statement.NullStmt;
import ast.statement.Statement;
import ast.traverser.AstStatementTraverser;
import ast.traverser.AstTraverser;
import ast.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class BlockNormalizer extends AstStatementTraverser<Void> {

    public static void normalize(Ast ast) {
        new AstTraverser<>(new BlockNormalizer()).visit(ast, null);
    }

    @Override
    public Expression visit(Expression expr, Void arg) {
        return expr;
    }

    @Override
    public Variable visit(Variable var, Void arg) {
        return var;
    }

    @Override
    protected Statement visitBlockStmt(BlockStmt node, Void arg) {
        List<Statement> body = new ArrayList<>();
        // Each child is visited first, so an inner block has already been flattened when it is
        // spliced here; e.g. {a; {b; {}}} yields {a; b}.
        for (Statement stmt : node.getBlock()) {
            stmt = visit(stmt, null);

            if (stmt instanceof BlockStmt) {
                body.addAll(((BlockStmt) stmt).getBlock());
            } else {
                if (!(stmt instanceof NullStmt)) {
                    body.add(stmt);
                }
            }
        }

        // An empty result becomes a NullStmt, which an enclosing block then drops, and a single
        // statement is returned without a block around it.
        switch (body.size()) {
            case 0:
                return new NullStmt();
            case 1:
                return body.get(0);
            default:
                return new BlockStmt(body);
        }
    }
}
