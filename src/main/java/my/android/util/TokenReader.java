package my.android.util;

import java.util.StringTokenizer;

public class TokenReader {
  private StringTokenizer tz;

  /**
   * newline is the text to split; every character in delims separates tokens.
   */
  public TokenReader(String newline, String delims) {
    tz = new StringTokenizer(newline,delims);
  }

  /**
   * Throws NoSuchElementException once no tokens remain.
   */
  public String nextToken() {
    return tz.nextToken();
  }
}
