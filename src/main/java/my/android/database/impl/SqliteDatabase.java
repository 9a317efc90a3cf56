/*
 * Adapts an Android SQLiteDatabase to SqlDatabase. The constructor opens or creates the file at a
 * path, and the statement methods pass SQL straight to it. createTable validates its lists,
 * records a message in pendingErrors and returns false on bad input, and otherwise builds and runs
 * a CREATE TABLE IF NOT EXISTS statement.
 */
package my.android.database.impl;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import my.android.database.RowCursor;
import my.android.database.SqlDatabase;

public class SqliteDatabase implements SqlDatabase {
	private SQLiteDatabase database;
	private ArrayList<String> pendingErrors = new ArrayList<String>();
	public SqliteDatabase(String path, boolean createNew) {
		File file = new File(path);
		if (createNew) {
			// Deleting first makes openOrCreateDatabase start an empty database; a missing file
			// does no harm, since delete then just returns false.
			file.delete();
		}
		database = SQLiteDatabase.openOrCreateDatabase(path, null);
	}
	@Override
	public boolean execute(String sql) {
		// execSQL throws on failure, so callers only ever see true.
		database.execSQL(sql);
		return true;
	}
	@Override
	public boolean createTable(String tableName, ArrayList<String> fieldNames, ArrayList<String> fieldTypes, ArrayList<String> primaryKeyFieldNames) {
		boolean success = false;
		if (tableName == null) {
			pendingErrors.add("Can't create table because table_name is null");
		} else if (fieldNames == null) {
			pendingErrors.add("Can't create table because field_name is null");
		} else if (fieldTypes == null) {
			pendingErrors.add("Can't create table because field_type is null");
		} else if (fieldNames.size() != fieldTypes.size()) {
			pendingErrors.add("Can't create table because size of field_name not the same as size of field_type");
		} else if (fieldNames.size() == 0) {
			pendingErrors.add("Can't create table because size of field_name == 0");
		} else {
			// E.g. table t, fields [id, name], types [INTEGER, TEXT], key [id] gives CREATE TABLE
			// IF NOT EXISTS t (id INTEGER, name TEXT, PRIMARY KEY (id)).
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS ");
			sql.append(tableName); 
			sql.append(" (");
			for (int n = 0, nl = fieldNames.size(); n < nl; n++) {
				if (n > 0) {
					sql.append(", ");
				}
				sql.append(fieldNames.get(n));
				sql.append(" ");
				sql.append(fieldTypes.get(n));
			}
			if (primaryKeyFieldNames != null && primaryKeyFieldNames.size() > 0) {
				sql.append(", PRIMARY KEY (");
				int n = 0;
				for (String column : primaryKeyFieldNames) {
					if (n > 0) {
						sql.append(", ");
					}
					sql.append(column);
					n++;
				}
				sql.append(")");
			}
			sql.append(")");
			database.execSQL(sql.toString());
			success = true;
		}
		return success;
	}
	@Override
	public RowCursor query(String sql) {
		// No selection arguments are bound; the wrapper also adds the cursor to SqliteCursor's
		// shared list of open cursors.
		return new SqliteCursor(database.rawQuery(sql, null));
	}
}
