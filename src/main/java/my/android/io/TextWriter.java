/*
 * Writes text lines to a file in a chosen charset, creating or truncating it and ending each line
 * with a single newline. Output is buffered, so close must run before the lines are sure to reach
 * the file.
 */
package my.android.io;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class TextWriter {
	private BufferedWriter writer;
	public TextWriter(String path, Charset encoding) throws FileNotFoundException {
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), encoding));
	}
	public void close() throws IOException {
		writer.close();
	}
	public void writeLine(String text) throws IOException {
		writer.write(text);
		writer.write("\n");
	}
}
