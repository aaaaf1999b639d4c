/*
 * Opens a SQLite database through SQLiteOpenHelper. The helper calls onCreate on first use to
 * build one table of text keys and text values, and calls onUpgrade when the stored version is
 * older than the one given in the constructor.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShareDatabaseHelper extends SQLiteOpenHelper {
   public static final String COLUMN_KEY = "key";
   public static final String COLUMN_VALUE = "value";
   private static final int DATABASE_VERSION = 1;
   private static final String DATABASE_NAME = "solsatra_sharing";
   public static final String TABLE_NAME = "glshare";
   private static final String CREATE_TABLE_SQL = "create table glshare (key text primary key, value text not null);";
   private static final String CREATE_TABLE_SQL_ALT = "create table glshare (key text primary key, value text not null);";

   public ShareDatabaseHelper(Context context) {
      // The name and version are literals equal to DATABASE_NAME and DATABASE_VERSION; raising the
      // version makes an existing database go through onUpgrade.
      super(context, "solsatra_sharing", null, 1);
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      // key is the primary key, so a plain insert of an existing key fails, and value may not be
      // null.
      database.execSQL("create table glshare (key text primary key, value text not null);");
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // Upgrading drops the table with all its rows, then recreates it empty.
      database.execSQL("DROP TABLE IF EXISTS glshare");
      this.onCreate(database);
   }
}
