/*
 * For each function, declares every name that is referenced unlinked but has no definition. Names
 * are collected with VariableAccessCollector and defined names are removed. A Generic-typed VarDef
 * for each remaining name goes into a new block placed in front of the old body.
 */
package ast.traverser;

import ast.PrgFunc;
import ast.Program;
import ast.statement.BlockStmt;
import ast.statement.VarDef;
import ast.type.Type;
import ast.variable.Variable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Inserts variable definitions.
 */
public class VariableInserter {
	
	public static void process(Program prg){
		for (PrgFunc func : prg.getFunction()){
			process(func);
		}
	}
	
	public static void process(PrgFunc func){
		VariableAccessCollector v = new VariableAccessCollector();
		AstTraverser<Void> tr = new AstTraverser<>(new NopAstStatementTraverser<Void>(v));
		tr.visit(func, null);

		ArrayList<String> names = new ArrayList<>(v.getUnlinked());
		// The names come from a hash set, so sorting gives the declarations a repeatable
		// alphabetical order. Removal matches by name.
		Collections.sort(names);
		for (Variable def : v.getDefined()){
			names.remove(def.getName());
		}
		
		BlockStmt block = new BlockStmt();
		for (String var : names){
			block.addCode(new VarDef(new Variable(var, Type.Generic)));
		}
		block.addCode(func.getBody());
		func.setBody(block);
	}

}
