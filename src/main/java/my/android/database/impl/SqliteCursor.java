/*
 * Wraps an Android Cursor behind RowCursor and looks up each column's index by name on every read.
 * The list of open cursors is static and shared by every wrapper, so creating the 101st wrapper
 * closes the cursor of the earliest one still listed, even if that wrapper is still being read.
 */
package my.android.database.impl;

import android.database.Cursor;

import java.util.ArrayList;

import my.android.database.RowCursor;

public class SqliteCursor implements RowCursor {
	private static int cacheLimit = 100;
	private static ArrayList<Cursor> openCursors = new ArrayList<Cursor>();
	private Cursor cursor;
	public SqliteCursor(Cursor cursor) {
		this.cursor = cursor;
		// keep at most cacheLimit cursors open, closing the oldest one
		openCursors.add(cursor);
		if (openCursors.size() > cacheLimit) {
			openCursors.remove(0).close();
		}
	}
	@Override
	public int getInt(String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}
	@Override
	public boolean moveToNext() {
		boolean success = false;
		try {
			// Any exception while advancing is swallowed and reported as false, the same as
			// reaching the last row.
			success = cursor.moveToNext();
		} catch (Exception ex) {
		}
		return success;
	}
	@Override
	public long getLong(String columnName) {
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}
	@Override
	public String getString(String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
}
