// Stand-in for the elffile library, written for this project.
package elffile;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An ELF32 little-endian file: its header and its section headers. The file stays open.
 */
public class ELFFile {
	private final ELFHeader header;
	private final SectionHeader[] sections;

	private ELFFile(ELFHeader header, SectionHeader[] sections) {
		this.header = header;
		this.sections = sections;
	}

	/** Reads the file header, the section header table and the section names. */
	public static ELFFile loadFromStream(RandomAccessFile file) throws IOException {
		ELFStreamReader in = new ELFStreamReader(file);
		in.seek(24);
		long entry = in.readE32Word() & 0xffffffffL;
		in.seek(32);
		int shoff = in.readE32Off();
		in.seek(46);
		int shentsize = in.readE32Half();
		int shnum = in.readE32Half();
		int shstrndx = in.readE32Half();

		int[][] raw = new int[shnum][];
		for (int i = 0; i < shnum; i++) {
			// sh_name, sh_type, sh_flags, sh_addr, sh_offset, sh_size
			in.seek(shoff + (long) i * shentsize);
			raw[i] = new int[6];
			for (int k = 0; k < 6; k++) {
				raw[i][k] = in.readE32Word();
			}
		}
		int strtab = raw[shstrndx][4];
		SectionHeader[] sections = new SectionHeader[shnum];
		for (int i = 0; i < shnum; i++) {
			sections[i] = new SectionHeader(in.readString(strtab + raw[i][0]), raw[i][1],
					raw[i][3] & 0xffffffffL, raw[i][4], raw[i][5]);
		}
		return new ELFFile(new ELFHeader(entry), sections);
	}

	public ELFHeader getHeader() {
		return header;
	}

	/** In section header table order. */
	public SectionHeader[] getSectionHeaders() {
		return sections;
	}

	/** The section with this name, or null. */
	public SectionHeader getSection(String name) {
		for (SectionHeader section : sections) {
			if (section.getName().equals(name)) {
				return section;
			}
		}
		return null;
	}
}
