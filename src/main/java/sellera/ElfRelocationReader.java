/*
 * Maps addresses to imported function names by walking the relocation sections of the ELF file
 * behind a SelleRa. Each 8-byte entry is decoded and its symbol name is resolved through .dynsym
 * and .dynstr. The name is stored under a target address read from the program image.
 */
package sellera;

import elffile.ELFStreamReader;
import elffile.SectionHeader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ElfRelocationReader {
	
	public static Map<Long, String> getFuncNames(SelleRa reader) {
		HashMap<Long, String> out = new HashMap<>();
		SectionHeader[] sections = reader.getElfFile().getSectionHeaders();
		
		for (SectionHeader section : sections) {
			getFunctions(section, reader, out);
		}
		
		return out;
	}
	
	// Only sections of type 9 (SHT_REL) hold relocation entries
	private static void getFunctions(SectionHeader section, SelleRa reader, HashMap<Long, String> out) {
		if (section.getType() != 9) {
			return;
		}
		
		// An IOException ends only the current section, and entries already read stay in the map.
		ELFStreamReader fileReader = new ELFStreamReader(reader.getFile());
		try {
			SectionHeader dynsym =  reader.getElfFile().getSection(".dynsym");
			SectionHeader dynstr = reader.getElfFile().getSection(".dynstr");
			assert(section.size() % 8 == 0);
			for (int offset = 0; offset < section.size(); offset += 8) {
				fileReader.seek(section.offset() + offset);
				readEntry(fileReader, reader, dynsym.getOffset(), dynstr.getOffset(), out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private static void readEntry(ELFStreamReader fileReader, SelleRa reader, int dynsymTab,
			int dynstrTab, HashMap<Long, String> out) throws IOException {
		long offset = fileReader.readE32Off();
		
		int info = fileReader.readE32Off();
		// The bits of info above the low byte give the symbol index, and each symbol record is 16
		// bytes, so index 3 lands 48 bytes past .dynsym.
		long tabOffset = dynsymTab + (8 * 2) * (info >> 8);
		fileReader.seek(tabOffset);
		long nameOffset = fileReader.readE32Word();
		
		reader.seek(offset);
		// The key is the 32-bit word at the relocated address, minus 6.
		long target = reader.getInt() - 6;
		String name = fileReader.readString((int) (dynstrTab + nameOffset));
		out.put(target, name);
	}
}
