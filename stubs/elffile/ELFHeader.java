// Stand-in for the elffile library, written for this project.
package elffile;

/**
 * The fields of the ELF32 file header that the project reads.
 */
public class ELFHeader {
	private final long entry;

	ELFHeader(long entry) {
		this.entry = entry;
	}

	/** e_entry, the entry point's virtual address. */
	public long getEntry() {
		return entry;
	}
}
