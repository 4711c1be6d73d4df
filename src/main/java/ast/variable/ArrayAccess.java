/*
 * AST expression that indexes a variable with an expression and prints as base[index]. Both parts
 * are checked non-null by the constructor and by each setter.
 */
package ast.variable;

import ast.expression.Expression;

public class ArrayAccess extends Expression {
	private VariableRef base;
	private Expression index;
	
	public ArrayAccess(VariableRef base, Expression index){
		assert(base != null);
		assert(index != null);
		this.base=base;
		this.index=index;
	}

	public Expression getIndex() {
		return index;
	}
	public void setIndex(Expression index) {
		assert(index != null);
		this.index=index;
	}
	
	public VariableRef getBase() {
		return base;
	}
	public void setBase(VariableRef base) {
		assert(base != null);
		this.base=base;
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append(base);
		sb.append("[");
		sb.append(index);
		sb.append("]");
		return sb.toString();
	}

}
