/*
 * Writes the program's main class as <outputName>.java beside the input binary, then writes the
 * support classes into the same directory.
 */
package phases.java;

import cfg.Application;

import codewriter.CodeWriter;
import codewriter.SupportWriter;

import java.io.File;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Writes the program and its support classes as Java files into the directory of the binary.
 */
public class JavaWriter extends Phase {

	public JavaWriter( Upcompiler u ) {
		super(u);
	}

	@Override
	public String getDescription() {
		return "writing java code";
	}

	@Override
	public boolean process(Application prg) {
		// getAbsoluteFile lets getParent work for a bare file name, which would otherwise give
		// null.
		String dir = prg.getFile().getAbsoluteFile().getParent();
		CodeWriter.write(prg.getPrg(), null, dir + File.separator + prg.getPrg().getOutputName() + ".java");
		SupportWriter.generateFiles(dir);
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.CODE;
	}
}
