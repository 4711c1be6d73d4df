// Stand-in for the elffile library, written for this project.
package elffile;

/**
 * One ELF32 section header, with its name resolved from .shstrtab.
 */
public class SectionHeader {
	private final String name;
	private final int type;
	private final long addr;
	private final int offset;
	private final int size;

	SectionHeader(String name, int type, long addr, int offset, int size) {
		this.name = name;
		this.type = type;
		this.addr = addr;
		this.offset = offset;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	/** sh_type, e.g. 9 for SHT_REL. */
	public int getType() {
		return type;
	}

	/** sh_addr, unsigned. */
	public long addr() {
		return addr;
	}

	/** sh_offset */
	public int offset() {
		return offset;
	}

	/** sh_offset */
	public int getOffset() {
		return offset;
	}

	/** sh_size */
	public int size() {
		return size;
	}

	/** Whether the virtual address lies in [sh_addr, sh_addr + sh_size). */
	public boolean isInSection(long va) {
		return addr <= va && va < addr + (size & 0xffffffffL);
	}

	/** File offset of a virtual address in this section. */
	public long toFileOffset(long va) {
		return va - addr + offset;
	}
}
