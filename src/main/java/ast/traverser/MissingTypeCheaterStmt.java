package ast.traverser;

import ast.expression.Expression;
import ast.variable.Variable;

class MissingTypeCheaterStmt extends AstStatementTraverser<Void> {

	@Override
	public Expression visit(Expression expr, Void param) {
		// Expressions are left as they are; only variable types are rewritten.
		return expr;
	}

	@Override
	public Variable visit(Variable tmpfunc, Void param) {
		tmpfunc.setType(MissingTypeCheater.replace(tmpfunc.getType()));
		return tmpfunc;
	}
}
