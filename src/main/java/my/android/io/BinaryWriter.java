/*
 * Writes ints, booleans and modified UTF-8 strings to a file through DataOutputStream, in the
 * format BinaryReader reads back. open creates or truncates the file and returns false instead of
 * throwing when the file cannot be opened; it must succeed before any write or close.
 */
package my.android.io;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryWriter implements Closeable {
	private DataOutputStream output;
	public void close() throws IOException {
		output.close();
	}
	public void writeInt(int value) throws IOException {
		output.writeInt(value);
	}
	/**
	 * writeUTF stores a two-byte length, so a string whose encoded form exceeds 65535 bytes throws
	 * UTFDataFormatException.
	 */
	public void writeUtf(String value) throws IOException {
		output.writeUTF(value);
	}
	public void writeBoolean(boolean value) throws IOException {
		output.writeBoolean(value);
	}
	public boolean open(File file) {
		try {
			output = new DataOutputStream(new FileOutputStream(file));
			return true;
		} catch (FileNotFoundException e) {
			return false;
		}
	}
}
