/*
 * Statement traverser with no behavior of its own: it walks statements with the default hooks and
 * forwards each expression and variable declaration to the expression traverser given at
 * construction.
 */
package ast.traverser;

import ast.expression.Expression;
import ast.variable.Variable;

public class NopAstStatementTraverser<P> extends AstStatementTraverser<P> {
	private AstExpressionTraverser<P> exptrav;

	public NopAstStatementTraverser(AstExpressionTraverser<P> exprTraverser) {
		this.exptrav = exprTraverser;
	}

	public final AstExpressionTraverser<P> getExpr() {
		return this.exptrav;
	}

	@Override
	public Expression visit(Expression expr, P param) {
		return this.exptrav.visit(expr, param);
	}

	@Override
	public Variable visit(Variable variable, P param) {
		return this.exptrav.visit(variable, param);
	}


}
