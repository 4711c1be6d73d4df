package phases;

/**
 * Selects what Upcompiler.phase writes out once a phase has run.
 */
public enum ArtefactType {

	/**
	 * Static single assignment format
	 */
	SSA,
	
	/**
	 * AST representation
	 */
	AST,
	
	/**
	 * Finished code
	 */
	CODE,
	
	/**
	 * No code artefact is written
	 */
	NONE;
	
}
