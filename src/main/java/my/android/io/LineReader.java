/*
 * Reads text line by line through a BufferedReader, from a given stream or from a file path,
 * decoding with a caller-chosen charset. readLine returns each line without its terminator and
 * null at end of input. close also closes the underlying stream.
 */
package my.android.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class LineReader {
	BufferedReader reader;
	public LineReader(InputStream stream, Charset encoding) {
		reader = new BufferedReader(new InputStreamReader(stream, encoding));
	}
	public LineReader(String path, Charset encoding) throws FileNotFoundException {
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
	}
	public String readLine() throws IOException {
		return reader.readLine();
	}
	public void close() throws IOException {
		reader.close();
	}
}
