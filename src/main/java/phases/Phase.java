/*
 * A pipeline step run by Upcompiler: process transforms the program, and outArtefact chooses what
 * is dumped afterward.
 */
package phases;

import cfg.Application;

public abstract class Phase {
	protected Upcompiler upcompiler;
	public Phase( Upcompiler u ) {
		this.upcompiler = u;
	}
	
	public abstract String getDescription();
	
	public abstract ArtefactType outArtefact(); 
	
	public abstract boolean process( Application prg ); 

}
