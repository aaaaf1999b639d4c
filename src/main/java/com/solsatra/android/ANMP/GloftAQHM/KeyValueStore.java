/*
 * A static facade over ShareDatabaseHelper. initialize must run before any other call; until then
 * database is null and every access throws. storeValue relies on CONFLICT_REPLACE, so a key keeps
 * a single value only if the helper's table makes the key column unique.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Persistent string values by key, kept in the shared database's glshare table. getValue returns
 * null for a key that was never stored or was deleted.
 */
public class KeyValueStore
{
	private static Context context;
	private static ShareDatabaseHelper database;

	public static Context getContext()
	{
		return context;
	}

	public static void initialize(Context owner)
	{
		// The context is kept only so that getContext can return it.
		context = owner;
		database = new ShareDatabaseHelper(owner);
	}

	public static void storeValue(String key, String value)
	{
		ContentValues row = new ContentValues();
		row.put(ShareDatabaseHelper.COLUMN_KEY, key);
		row.put(ShareDatabaseHelper.COLUMN_VALUE, value);
		// On a key conflict the old row is deleted and the new one is inserted, so the latest
		// value wins.
		database.getWritableDatabase().insertWithOnConflict(ShareDatabaseHelper.TABLE_NAME, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void deleteKey(String key)
	{
		database.getWritableDatabase().delete(ShareDatabaseHelper.TABLE_NAME, ShareDatabaseHelper.COLUMN_KEY + " = ?", new String[] { key });
	}

	public static String getValue(String key)
	{
		Cursor row = database.getReadableDatabase().query(ShareDatabaseHelper.TABLE_NAME, new String[] { ShareDatabaseHelper.COLUMN_VALUE },
			ShareDatabaseHelper.COLUMN_KEY + " = ?", new String[] { key }, null, null, null);
		try
		{
			// Only the first matching row is read. An empty result gives null, and so does a
			// stored null value.
			return row.moveToFirst() ? row.getString(0) : null;
		}
		finally
		{
			// The cursor is closed even when reading it throws.
			row.close();
		}
	}
}
