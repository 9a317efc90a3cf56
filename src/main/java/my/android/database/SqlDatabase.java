/*
 * Runs SQL and builds tables from parallel name and type lists; SqliteDatabase implements it.
 */
package my.android.database;

import java.util.ArrayList;

public interface SqlDatabase {
	RowCursor query(String sql);
	boolean execute(String sql);
	boolean createTable(String tableName, ArrayList<String> fields, ArrayList<String> types, ArrayList<String> primaryKey);
}
