/*
 * Flattens the whole program first, then checks each function so that its body is a BlockStmt
 * again.
 */
package phases.ast;

import ast.BlockNormalizer;
import ast.PrgFunc;
import ast.statement.BlockStmt;
import ast.statement.NullStmt;

import cfg.Application;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Flattens nested blocks and removes empty statements.
 */
public class StmtNormalizer extends Phase {

	public StmtNormalizer( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "normalizing statements";
	}

	@Override
	public boolean process(Application prg) {
		BlockNormalizer.normalize(prg.getPrg());
		// A function body stays a block, even when the normalizer reduced it to one statement.
		for( PrgFunc func : prg.getPrg().getFunction() ) {
			if( !(func.getBody() instanceof BlockStmt) ) {
				BlockStmt body = new BlockStmt();
				// A body reduced to a single return becomes a block holding it. One reduced to a
				// NullStmt becomes an empty block instead of a block holding the empty statement.
				if( !(func.getBody() instanceof NullStmt) )
					body.addCode(func.getBody());
				func.setBody(body);
			}
		}
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.AST;
	}
}
