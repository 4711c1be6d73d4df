/*
 * Top-level walker for programs and functions. It handles Program and Function nodes itself and
 * hands statements and expressions to the statement traverser given at construction. Visiting a
 * program replaces each function in its list in place. Visiting a function first visits its
 * parameters as variable declarations and then its body, and the replacements returned are stored
 * back into the tree.
 */
package ast.traverser;

import ast.Ast;
import ast.Function;
import ast.PrgFunc;
import ast.Program;
import ast.expression.Expression;
import ast.statement.Statement;
import ast.variable.Variable;

import java.util.List;

public class AstTraverser<P> {
	private AstStatementTraverser<P> stmt;

	public AstTraverser(AstStatementTraverser<P> stmtTraverser) {
		this.stmt = stmtTraverser;
	}

	public AstStatementTraverser<P> getStmt() {
		return stmt;
	}

	public final void visitList(List<PrgFunc> list, P param) {
		for (int i = 0; i < list.size(); i++) {
			PrgFunc e = list.get(i);
			// Each result is cast back to PrgFunc, so a visit that returns another kind of node
			// fails here.
			e = (PrgFunc) this.visit(e, param);
			list.set(i, e);
		}
	}

	public Ast visit(Ast obj, P param) {
		if( obj == null )
			throw new RuntimeException("obj is null");
		if (obj instanceof Statement) {
			return this.stmt.visit((Statement) obj, param);
		} else if (obj instanceof Expression) {
			return this.stmt.visit((Expression) obj, param);
		} else if (obj instanceof Function) {
			return this.visitFunction((Function) obj, param);
		} else if (obj instanceof Program) {
			return this.visitProgram((Program) obj, param);
		} else {
			throw new RuntimeException("Unhandled class: " + obj.getClass());
		}
	}

	protected Ast visitProgram(Program obj, P param) {
		this.visitList(obj.getFunction(), param);
		return obj;
	}

	protected Ast visitFunction(Function obj, P param) {
		if (obj instanceof PrgFunc) {
			return this.visitPrgFunc((PrgFunc) obj, param);
		} else {
			throw new RuntimeException("Unhandled class: " + obj.getClass());
		}
	}

	protected Ast visitPrgFunc(PrgFunc obj, P param) {
		// Parameters are visited before the body, so passes that register declarations know the
		// parameters before any reference to them in the body.
		for (int i = 0; i < obj.getParam().size(); i++) {
			obj.getParam().set(i, this.stmt.visit(obj.getParam().get(i), param));
		}
		obj.setBody(this.stmt.visit(obj.getBody(), param));
		return obj;
	}

}
