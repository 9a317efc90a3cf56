/*
 * Reads big-endian ints, booleans and modified UTF-8 strings from a file through DataInputStream,
 * matching BinaryWriter's format. Values must be read in the order they were written. open must
 * succeed before any read or close, and it reports a missing file by returning false instead of
 * throwing.
 */
package my.android.io;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BinaryReader implements Closeable {
	private DataInputStream input;
	public boolean readBoolean() throws IOException {
		return input.readBoolean();
	}
	public boolean open(File file) {
		try {
			input = new DataInputStream(new FileInputStream(file));
			return true;
		} catch (FileNotFoundException e) {
			return false;
		}
	}
	public int readInt() throws IOException {
		return input.readInt();
	}
	public String readUtf() throws IOException {
		return input.readUTF();
	}
	public void close() throws IOException {
		input.close();
	}
}
