package main;

import cfg.Application;
import cfg.function.system.SystemFunctions;

import java.io.File;

import phases.Upcompiler;
import phases.ast.AstTranslator;
import phases.ast.ExprNormalizer;
import phases.ast.PointerReplacer;
import phases.ast.StmtNormalizer;
import phases.ast.TypeReconstruction;
import phases.ast.VariableLinker;
import phases.ast.VariableNamer;
import phases.ast.VariableReduction;
import phases.cfg.ArrayReplacer;
import phases.cfg.ConditionReplacer;
import phases.cfg.Disassembler;
import phases.cfg.FunctionRecovery;
import phases.cfg.FunctionVariableLinker;
import phases.cfg.IoFunctionReplacer;
import phases.cfg.MathReduction;
import phases.cfg.MemoryFuncReplacer;
import phases.cfg.SsaBacktranslator;
import phases.cfg.SsaReduce;
import phases.java.JavaWriter;

public class Main {
	
	public static void main( String[] args ) {
		// Only the first argument is used. Any extra arguments are ignored, and with no argument
		// the process exits with status -1.
		if( args.length < 1 ) {
			System.err.println("Expect exactly one binary name");
			System.exit(-1);
		}
		File f = new File(args[0]);
		Upcompiler compiler = new Upcompiler();
		Application prg = new Application(f, new SystemFunctions());
		compiler.phase(new Disassembler(compiler), prg );
		compiler.phase(new FunctionVariableLinker(compiler), prg);
		compiler.phase(new ConditionReplacer(compiler), prg);
		compiler.phase(new FunctionRecovery(compiler), prg);

		// restore variables and function calls
		compiler.phase(new MathReduction(compiler), prg);
		compiler.phase(new SsaReduce(compiler), prg);
		compiler.phase(new IoFunctionReplacer(compiler), prg);
		compiler.phase(new ArrayReplacer(compiler), prg);
		compiler.phase(new MemoryFuncReplacer(compiler), prg);
		
		// convert ssa back to variables
		compiler.phase(new SsaBacktranslator(compiler), prg);
		
		// write into ast representation
		compiler.phase(new AstTranslator(compiler), prg);
		compiler.phase(new VariableLinker(compiler), prg);
		compiler.phase(new StmtNormalizer(compiler), prg);
		
		// find simple types
		compiler.phase(new TypeReconstruction(compiler), prg);
		compiler.phase(new PointerReplacer(compiler), prg);
		
		// simplify with variables
		compiler.phase(new VariableReduction(compiler), prg);
		compiler.phase(new ExprNormalizer(compiler), prg);
		compiler.phase(new StmtNormalizer(compiler), prg);
		
		// write out the final program
		compiler.phase(new VariableNamer(compiler), prg );
		compiler.phase(new JavaWriter(compiler), prg);
	}

}
