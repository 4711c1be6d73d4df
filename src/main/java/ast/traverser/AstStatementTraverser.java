/*
 * Walks statement trees in place in the same way as the expression traverser: each statement hook
 * visits its parts and writes the returned replacements back through setters. Expressions and
 * variable declarations are not walked here. Subclasses must supply the two abstract visits,
 * usually by delegating them to an expression traverser. The generic parameter is passed unchanged
 * through every call.
 */
package ast.traverser;

import ast.expression.CallExpr;
import ast.expression.Expression;
import ast.statement.AssignmentStmt;
import ast.statement.BlockStmt;
import ast.statement.CallStmt;
import ast.statement.CaseStmt;
import ast.statement.DoWhile;
import ast.statement.IfStmt;
import ast.statement.NullStmt;
import ast.statement.RetStmt;
import ast.statement.Statement;
import ast.statement.VarDef;
import ast.statement.WhileStmt;
import ast.variable.Variable;

import java.util.List;

public abstract class AstStatementTraverser<P> {

	public abstract Expression visit(Expression expr, P param);

	public abstract Variable visit(Variable variable, P param);

	/**
	 * Replaces each statement of the list in place, index by index; block bodies are walked this
	 * way.
	 */
	public final void visit(List<Statement> list, P param) {
		for (int i = 0; i < list.size(); i++) {
			Statement e = list.get(i);
			e = this.visit(e, param);
			list.set(i, e);
		}
	}

	/**
	 * An unknown statement class raises RuntimeException; a null statement fails with
	 * NullPointerException when the message is built.
	 */
	@SuppressWarnings("static-method")
	public Statement visit(Statement obj, P param) {
		if (obj instanceof AssignmentStmt) {
			return this.visitAssignmentStmt((AssignmentStmt) obj, param);
		} else if (obj instanceof RetStmt) {
			return this.visitRetStmt((RetStmt) obj, param);
		} else if (obj instanceof DoWhile) {
			return this.visitDoWhileStmt((DoWhile) obj, param);
		} else if (obj instanceof WhileStmt) {
			return this.visitWhileStmt((WhileStmt) obj, param);
		} else if (obj instanceof BlockStmt) {
			return this.visitBlockStmt((BlockStmt) obj, param);
		} else if (obj instanceof IfStmt) {
			return this.visitIfStmt((IfStmt) obj, param);
		} else if (obj instanceof CallStmt) {
			return this.visitCallStmt((CallStmt) obj, param);
		} else if (obj instanceof CaseStmt) {
			return this.visitCaseStmt((CaseStmt) obj, param);
		} else if (obj instanceof VarDef) {
			return this.visitVarDef((VarDef) obj, param);
		} else if (obj instanceof NullStmt) {
			return this.visitNullStmt((NullStmt) obj, param);
		} else {
			throw new RuntimeException("Unhandled class: " + obj.getClass());
		}
	}

	protected Statement visitNullStmt(NullStmt obj, P param) {
		return obj;
	}

	protected Statement visitVarDef(VarDef obj, P param) {
		// The declared variable goes to the variable hook, which is where collectors and linkers
		// register declarations.
		obj.setVariable(this.visit(obj.getVariable(), param));
		return obj;
	}

	protected Statement visitCallStmt(CallStmt obj, P param) {
		// The cast requires the expression visit to return a CallExpr, so replacing a call with
		// another kind of expression fails here.
		obj.setCall((CallExpr) this.visit(obj.getCall(), param));
		return obj;
	}

	protected Statement visitIfStmt(IfStmt obj, P param) {
		obj.setCondition(this.visit(obj.getCondition(), param));
		obj.setThenBranch(this.visit(obj.getThenBranch(), param));
		obj.setElseBranch(this.visit(obj.getElseBranch(), param));
		return obj;
	}

	protected Statement visitBlockStmt(BlockStmt obj, P param) {
		// The block's statement list is updated in place, so the block itself is returned
		// unchanged.
		this.visit(obj.getBlock(), param);
		return obj;
	}

	protected Statement visitWhileStmt(WhileStmt obj, P param) {
		obj.setCondition(this.visit(obj.getCondition(), param));
		obj.setBody(this.visit(obj.getBody(), param));
		return obj;
	}

	protected Statement visitDoWhileStmt(DoWhile obj, P param) {
		// The body is visited before the condition, the reverse of WhileStmt, so subclasses that
		// depend on order see the do-while in its execution order.
		obj.setBody(this.visit(obj.getBody(), param));
		obj.setCondition(this.visit(obj.getCondition(), param));
		return obj;
	}

	protected Statement visitCaseStmt(CaseStmt obj, P param) {
		obj.setCondition(this.visit(obj.getCondition(), param));
		// Each option is visited and put back under the same key while its keys are iterated; only
		// values change, and no keys are added.
		for (int i : obj.getOption().keySet()) {
			Statement e = obj.getOption().get(i);
			e = this.visit(e, param);
			obj.getOption().put(i, e);
		}
		obj.setOther(this.visit(obj.getOther(), param));
		return obj;
	}

	protected Statement visitRetStmt(RetStmt obj, P param) {
		obj.setRetval(this.visit(obj.getRetval(), param));
		return obj;
	}

	protected Statement visitAssignmentStmt(AssignmentStmt obj, P param) {
		// The source is visited before the destination.
		obj.setSource(this.visit(obj.getSource(), param));
		obj.setDestination(this.visit(obj.getDestination(), param));
		return obj;
	}

}
