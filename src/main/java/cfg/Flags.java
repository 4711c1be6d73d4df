/*
 * Names the CPU status flags as variables that are not limited to local scope. toString keeps only
 * the first letter, so Carry prints as C.
 */
package cfg;

import cfg.variable.VariableName;

public enum Flags implements VariableName {
	Carry,
	Parity,
	AuxCarry,
	Zero, Sign,
	Trap, Interrupt, Direction,
	Overflow;
	@Override
	public boolean onlyLocalScope(){
		return false;
	}
	
	@Override
	public String toString(){
		return super.toString().substring(0, 1);
	}
}
