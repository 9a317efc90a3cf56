/*
 * Makes a value fit inside a single-quoted SQL literal: it's becomes it''s. A null value throws
 * NullPointerException.
 */
package my.android.core.database;

/**
 * Helpers for building SQL text.
 */
public class SqlUtils {

	/**
	 * Escapes a value for use inside a single-quoted SQL literal by doubling its single quotes.
	 */
	public static String escape(String value) {
		return value.replace("'", "''");
	}
}
