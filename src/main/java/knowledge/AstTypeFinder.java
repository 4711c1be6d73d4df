/*
 * Types each program function by recording its declared return type in the shared type map and
 * then walking its body with the statement-level finder. getChanges reports that finder's change
 * count.
 */
package knowledge;

import ast.Ast;
import ast.PrgFunc;
import ast.traverser.AstTraverser;
import ast.type.Type;

import java.util.Map;

class AstTypeFinder extends AstTraverser<Type>{

	public AstTypeFinder(Map<Ast, Type> type) {
		super(new StatementTypeFinder(type));
	}

	public int getChanges(){
		return getStmt().getChanges();
	}

	@Override
	public StatementTypeFinder getStmt() {
		return (StatementTypeFinder)super.getStmt();
	}

	@Override
	protected Ast visitPrgFunc(PrgFunc ast, Type param) {
		getStmt().setType(ast, ast.getReturnType());
		getStmt().visit(ast.getBody(), null);
		return ast;
	}
	
	
	
}
