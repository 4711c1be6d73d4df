/*
 * Runs phases and numbers each run with a stack of counters, one per nesting depth, because a
 * phase may call phase again from inside process. After each run it adds the elapsed milliseconds
 * to two totals. One total is keyed by the run's index at its own depth and the other by the phase
 * class name. It then writes what the phase declares: basic-block listings and graphs for SSA, a
 * code dump for AST, or the two timing CSV files for CODE. Dump names are the input file name
 * followed by the counter path and the phase's simple class name.
 */
package phases;

import cfg.Application;
import cfg.function.PrgFunction;

import codewriter.BbWriter;
import codewriter.CodeWriter;
import codewriter.Writer;

import graphviz.DotHtmlWriter;
import graphviz.FullLabel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Upcompiler {

	/**
	 * Sequence detector
	 */
	private LinkedList<Integer> nr = new LinkedList<Integer>();
	private LinkedList<Long> time = new LinkedList<Long>();
	private int deepth = 0;
	
	private Map<Integer,Long> byNr = new HashMap<Integer, Long>();
	private Map<String,Long> byPhase = new HashMap<String, Long>();
	
	public void phase( Phase phase, Application prg ) {
		deepth++;
		// A counter and a time slot are pushed only when no entry exists yet for this depth. push
		// adds at the front, so the first element always belongs to the current depth.
		if( deepth > nr.size() ) {
			nr.push(0);
			time.push(0l);
		}
		assert deepth == nr.size();
		
		// set time
		time.pop();
		time.push(System.currentTimeMillis());
		
		phase.process(prg);

		// remove time and deepth
		if( nr.size() > deepth ) {
			nr.pop();
			time.pop();
		}
		assert deepth == nr.size();
			
		// log profiling
		long diff = System.currentTimeMillis() - time.peek().longValue();
		// The key is the counter at the current depth. For example, the third nested phase and the
		// third top-level phase both add to key 2.
		byNr.put(nr.getFirst(), (byNr.containsKey(nr.getFirst())? byNr.get(nr.getFirst()) : 0) + diff);
		byPhase.put(phase.getClass().getName(), (byPhase.containsKey(phase.getClass().getName())?byPhase.get(phase.getClass().getName()):0) + diff);
		
		// write out graph
		switch( phase.outArtefact() ) {
		case SSA:
			printProgramLst(prg,phase.getClass().getSimpleName());
			printFunctionGraph(prg,phase.getClass().getSimpleName());
			break;
		case AST:
			writeProgram(prg,phase.getClass().getSimpleName());
			break;
		case CODE:
			long curr = System.currentTimeMillis();
			writeTime( byNr, prg.getFile() + ".nr.csv", curr );
			writeTime( byPhase, prg.getFile() + ".phase.csv", curr );
			break;
		case NONE:
			break;
		default:
			throw new RuntimeException("Unhandled artefact: " + phase.outArtefact());			
		}
		
		// advance count
		nr.push(nr.pop()+1);
		deepth--;
	}
	
	private <T extends Comparable> void writeTime( Map<T,Long> count, String file, long time ) {
		ArrayList<T> list = new ArrayList<T>(count.keySet());
		// Both loops walk this sorted list, so the header columns and the value columns line up.
		Collections.sort(list);
		
		try {
			// The file is opened in append mode, so each CODE phase adds one header row and one
			// value row, with the current time as the id.
			PrintStream p = new PrintStream(new FileOutputStream(file,true));
			p.print("id");
			for( T t : list )
				p.print("," + t);
			p.println();
			p.print(time);
			for( T t : list ) 
				p.print("," + count.get(t));
			p.println();
			p.close();
		} catch( FileNotFoundException e ) {
			e.printStackTrace();
		}
	}
		
	private void printProgramLst( Application prg, String name ) {
		String fname = prg.getFile() + nrName() + "." + name + ".bb";
		BbWriter.write(prg.getFunctions(), fname);
	}
	
	private void printFunctionGraph( Application prg, String id ) {
		String file = prg.getFile() + nrName() + "." + id;
		String ext = ".gv";
		for( PrgFunction func : prg.getFunctions() ) {
			FullLabel labels = new FullLabel(file, ext + ".svg", false, prg.getKb());
			DotHtmlWriter<?, ?> writer = new DotHtmlWriter<>(
					labels, func.getGraph());
			writer.write(file + "." +  func + ext);
		}
	}
	
	/**
	 * Writes internal programm to output file
	 */
	private void writeProgram( Application prg, String id ) {
		String file = prg.getFile() + nrName() + "." + id + ".code";
		Writer out = null;
		CodeWriter codeout = new CodeWriter(null);
		try {
			PrintStream p = new PrintStream(file);
			out = new Writer(p);
			codeout.visit(prg.getPrg(), out);
			p.close();
		} catch( FileNotFoundException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Counters are prepended, so the outermost depth comes first. For example, nr = [2, 5] (depth
	 * 2 first) gives ".5.2".
	 */
	private String nrName() {
		String name = "";
		for( int i : nr )
			name = "." + i + name;
		return name;
	}
}
