/*
 * Replaces the loose types Generic, Number and Scalar with Integer on function return types and on
 * each visited variable declaration; other types are kept. Expressions are left untouched.
 */
package ast.traverser;

import ast.Ast;
import ast.PrgFunc;
import ast.type.Type;

public class MissingTypeCheater extends AstTraverser<Void> {

	public MissingTypeCheater() {
		super(new MissingTypeCheaterStmt());
	}

	public static void process(Ast obj) {
		MissingTypeCheater cheater = new MissingTypeCheater();
		cheater.visit(obj, null);
	}

	static Type replace(Type t) {
		switch (t) {
		case Generic:
		case Number:
		case Scalar:
			return Type.Integer;
		default:
			return t;
		}
	}

	@Override
	protected Ast visitPrgFunc(PrgFunc obj, Void param) {
		obj.setReturnType(replace(obj.getReturnType()));

		return super.visitPrgFunc(obj, null);
	}
}
