/*
 * Fills a SymTable at construction by grouping each 32-bit general register with its narrower
 * parts through addAlias. Only the four registers from EAX to EDX have byte halves, and no segment
 * registers are entered.
 */
package cfg.linker;

import disassembler.diStorm3.Registers;

/**
 * Symbol table with the x86 register aliases: dword, word and, where they exist, the two bytes.
 */
public class RegSymTable extends SymTable {

	public RegSymTable() {
		addAlias(Registers.EAX, Registers.AX, Registers.AH, Registers.AL);
		addAlias(Registers.EBX, Registers.BX, Registers.BH, Registers.BL);
		addAlias(Registers.ECX, Registers.CX, Registers.CH, Registers.CL);
		addAlias(Registers.EDX, Registers.DX, Registers.DH, Registers.DL);
		addAlias(Registers.ESI, Registers.SI);
		addAlias(Registers.EDI, Registers.DI);
		addAlias(Registers.EBP, Registers.BP);
		addAlias(Registers.ESP, Registers.SP);
	}
}
