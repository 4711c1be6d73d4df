// Stand-in for the elffile library, written for this project.
package elffile;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Little-endian reads from an ELF32 file at file offsets.
 */
public class ELFStreamReader {
	private final RandomAccessFile file;

	public ELFStreamReader(RandomAccessFile file) {
		this.file = file;
	}

	public void seek(long offset) throws IOException {
		file.seek(offset);
	}

	/** Reads 4 bytes, little-endian, and advances. */
	public int readE32Word() throws IOException {
		int b0 = file.read() & 0xff;
		int b1 = file.read() & 0xff;
		int b2 = file.read() & 0xff;
		int b3 = file.read() & 0xff;
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	/** An Elf32_Off: 4 bytes, little-endian. */
	public int readE32Off() throws IOException {
		return readE32Word();
	}

	/** Reads 2 bytes, little-endian, and advances. */
	int readE32Half() throws IOException {
		int b0 = file.read() & 0xff;
		int b1 = file.read() & 0xff;
		return b0 | (b1 << 8);
	}

	/** The NUL-terminated string at the given file offset. */
	public String readString(int offset) throws IOException {
		file.seek(offset);
		StringBuilder out = new StringBuilder();
		int b;
		while ((b = file.read()) > 0) {
			out.append((char) b);
		}
		return out.toString();
	}
}
