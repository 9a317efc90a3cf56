package my.android.util;

import java.util.StringTokenizer;

public class TokenReader {
  private StringTokenizer tz;

  /**
   * line is the text to split; every character in delims separates tokens.
   */
  public TokenReader(String line, String delims) {
    tz = new StringTokenizer(line,delims);
  }

  /**
   * Throws NoSuchElementException once no tokens remain.
   */
  public String nextToken() {
    return tz.nextToken();
  }
}
