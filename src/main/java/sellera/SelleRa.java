/*
 * Reads an ELF file by virtual address. seek sets a cursor, each read maps the cursor to a file
 * offset through the section that contains it, and the read then advances the cursor. seek must
 * come first, because the cursor starts at -1. I/O errors print a stack trace and return 0 or
 * null.
 */
package sellera;

import elffile.ELFFile;
import elffile.SectionHeader;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SelleRa {
	private ELFFile elfFile;
	private RandomAccessFile file;
	private long address = -1;
	
	public SelleRa(RandomAccessFile file) throws IOException {
		this.file = file;
		this.elfFile = ELFFile.loadFromStream(file);
	}
	
	public RandomAccessFile getFile() {
		return this.file;
	}
	
	public ELFFile getElfFile() {
		return this.elfFile;
	}

	public void seek(long address) {
		// Looks up the section only to assert that the address is mapped.
		getSection(address);
		this.address = address;
	}
	
	public byte getByte() {
		long fileOffset = getSection(address).toFileOffset(address);
		address += 1;
		try {
			file.seek(fileOffset);
			return file.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public byte[] getBytes(int size) {
		byte [] bytes = new byte[size];
		
		// Only the start address is translated, so the whole run is read as contiguous file bytes.
		long fileOffset = getSection(address).toFileOffset(address);
		address += size;
		try {
			file.seek(fileOffset);
			for (int i = 0; i < size; ++i) {
				bytes[i] = file.readByte();
			}
			return bytes;
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private SectionHeader getSection(long address) {
		SectionHeader[] headers = elfFile.getSectionHeaders();
		for (SectionHeader header : headers) {
			if (header.isInSection(address)) {
				return header;
			}
		}
		assert false;
		return null;
	}
	
	private int readE32Word() throws IOException {
		long fileOffset = getSection(address).toFileOffset(address);
		file.seek(fileOffset);
		// Each read advances the cursor, so one word moves it by four.
		int b0 = read() & 0xff;
		int b1 = read() & 0xff;
		int b2 = read() & 0xff;
		int b3 = read() & 0xff;
		// Little-endian order: bytes 01 02 00 00 give 0x201.
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}
	
	private int read() throws IOException {
		address += 1;
		return file.read();
	}
	
	public int getInt() {
		try {
			return readE32Word();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isText(long address) {
		throw new RuntimeException("Not yet implemented");
	}

	public String readString() {
		String out = "";
		byte b;
		// Stops at a zero byte and does one section lookup for each byte.
		while ((b = getByte()) != 0) {
			out += (char)b;
		}
		return out;
	}
}
