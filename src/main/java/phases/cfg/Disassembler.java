package phases.cfg;

import cfg.Application;
import cfg.parser.IntermediateFactory;

import disassembler.diStorm3.CodeInfo;
import disassembler.diStorm3.DecomposedResult;
import disassembler.diStorm3.distorm3;

import elffile.SectionHeader;

import sellera.SelleRa;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import phases.ArtefactType;
import phases.Phase;
import phases.Upcompiler;

/**
 * Disassembles the binary.
 * 
 * Transforms it into the intermediate representation.
 * 
 */
public class Disassembler extends Phase {

	/**
	 * Ctor
	 * 
	 * @param upcompiler
	 */
	public Disassembler(Upcompiler upcompiler) {
		super(upcompiler);
	}

	@Override
	public String getDescription() {
		return "Disassemble binary";
	}

	@Override
	public boolean process(Application application) {
		// FileNotFoundException is caught before IOException because it is a subclass; both end
		// the phase with false.
		try {
			// step 0: parse elf file
			application.setSelleRa(new SelleRa(new RandomAccessFile(
					application.getFile(), "r")));

			// fetch code section
			SectionHeader textSection = application.getSelleRa()
					.getElfFile().getSection(".text");
			int textSectionSize = textSection.size();
			long textSectionAddr = textSection.addr();
			
			// fetch code as byte stream
			application.getSelleRa().seek(textSectionAddr);
		    byte[] textSectionStream = application.getSelleRa().getBytes(textSectionSize);
		    
			// step 1: disassemble as 32 bit code
			CodeInfo ci = new CodeInfo(textSectionAddr, textSectionStream,
					distorm3.DecodeType.Decode32Bits, 0);
			// Sized to the section's byte count; every instruction is at least one byte, so this
			// bounds the number of decoded instructions.
			DecomposedResult result = new DecomposedResult(textSectionSize);
			distorm3.Decompose(ci, result);

			// step 2: Create intermediate code (disassemble distorm output to intermediate representation)
			// the address of main is read 24 bytes after the entry point
			application.getSelleRa().seek(application.getSelleRa().getElfFile().getHeader().getEntry()+0x18);
			// Read as an int and widened to long, matching the 32-bit decode; e.g. an entry point
			// of 0x8048300 reads main's address at 0x8048318.
			long mainAddr = application.getSelleRa().getInt();
			
			// The decoder gets a modifiable copy of the decoded instruction array.
			IntermediateFactory decoder = new IntermediateFactory(
					mainAddr,
					new ArrayList<>(Arrays.asList(result.mInstructions)),
					application.getSelleRa(), application);

			// intermediate representation does NOT cover functions
			// therefore it deals with quite simple basic blocks
			decoder.process();
			
			// set address of main function
			application.setMainAddr(mainAddr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public ArtefactType outArtefact() {
		return ArtefactType.SSA;
	}
}
