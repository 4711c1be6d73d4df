/*
 * Copies types from the knowledge base's KnowTypes entry onto the AST. Each collected variable
 * gets its type and each function its return type, and then MissingTypeCheater handles whatever
 * types are still missing.
 */
package phases.ast;

import ast.PrgFunc;
import ast.traverser.AstVariableCollector;
import ast.traverser.MissingTypeCheater;
import ast.variable.Variable;

import cfg.Application;

import java.util.ArrayList;

import knowledge.KnowTypes;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

public class TypeReconstruction extends Phase {

	public TypeReconstruction(Upcompiler u) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "find types";
	}

	@Override
	public boolean process(Application prg) {
		KnowTypes kb = prg.getKb().getEntry(KnowTypes.class);
		
		// update variable types
		for( Variable v : AstVariableCollector.process(prg.getPrg()) )
			v.setType(kb.getTypeOf(v));
		
		// update function types
		for( PrgFunc func : new ArrayList<PrgFunc>(prg.getPrg().getFunction()) ) {
			func.setReturnType(kb.getTypeOf(func));
		}		
		
		// remove missing types
		MissingTypeCheater.process(prg.getPrg());
		return true;
	}
	
	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}

}
