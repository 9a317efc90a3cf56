/*
 * Reads query rows forward, fetching values by column name; SqliteCursor implements it.
 */
package my.android.database;

public interface RowCursor {
	int getInt(String columnName);
	boolean moveToNext();
	long getLong(String columnName);
	String getString(String columnName);
}
