/*
 * Caches API replies in a SQLite table keyed by request URL. The constructor opens the writable
 * database, creating the table on first use, and compiles one insert statement that cachePage
 * reuses. isCached, getPage, resetPage and clearUserData then query or delete rows by URL.
 */
package io.lorrovan.firenews.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

public class DataHelper {
	private static final String DATABASE_NAME = "data.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CACHE_TABLE = "api_cache";

	public SQLiteDatabase db;
	private final Context context;
	private SQLiteStatement insertCacheStmt;

	public DataHelper(Context context) {

		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();

		// OR REPLACE, with URL as the primary key, means caching a URL again overwrites its row
		// rather than adding a second one.
		String INSERT_CACHE = "INSERT OR REPLACE INTO " + CACHE_TABLE + " ('URL','return','timestamp') VALUES (?, ?, ?)";
		this.insertCacheStmt = db.compileStatement(INSERT_CACHE);
	}

	/**
	 * Callers must check isCached first: with no row for the URL, the cursor has nothing to read
	 * and getString throws.
	 */
	public String getPage(String url) {
		Cursor c = this.db.query(CACHE_TABLE, new String[]{"*"}, "URL = ?", new String[]{url}, null, null, null);
		c.moveToFirst();
		// column 1 holds the cached response ("return")
		String page = c.getString(1);
		c.close();
		return page;
	}

	public boolean isCached(String url) {
		Cursor c = this.db.query(CACHE_TABLE, new String[]{"*"}, "URL = ?", new String[]{url}, null, null, null);
		c.moveToFirst();
		boolean cached = c.getCount() != 0;
		c.close();
		return cached;
	}

	public void cachePage(String url, String data) {
		db.beginTransaction();
		try {
			// Stored in milliseconds.
			long timestamp = Calendar.getInstance().getTimeInMillis();
			// The statement is shared across calls, so bindings from the previous insert are
			// cleared before the new values are bound.
			insertCacheStmt.clearBindings();
			insertCacheStmt.bindString(1, url);
			insertCacheStmt.bindString(2, data);
			insertCacheStmt.bindLong(3, timestamp);
			insertCacheStmt.execute();
			// If the insert throws SQLException, this line is skipped and the finally block rolls
			// the write back; the error is not reported to the caller.
			db.setTransactionSuccessful();
		} catch (SQLException e) {

		} finally {
			db.endTransaction();
		}
	}

	public void resetPage(String url) {
		try {
			db.execSQL("DELETE FROM " + CACHE_TABLE + " WHERE URL = ?", new Object[]{url});
		} catch (SQLException e) {

		}
	}

	public void clearUserData() {
		db.beginTransaction();
		try {
			// An empty where clause deletes every cached row.
			db.delete(CACHE_TABLE, "", new String[]{});
			db.setTransactionSuccessful();
		} catch (SQLException e) {

		} finally {
			db.endTransaction();
		}
	}

	public boolean close() {
		return true;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + CACHE_TABLE + " (URL VARCHAR,return TEXT,timestamp INTEGER,PRIMARY KEY (URL));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DATABASE_VERSION drops the cache table and recreates it empty, discarding
			// all cached pages.
			db.execSQL("DROP TABLE IF EXISTS " + CACHE_TABLE);
			onCreate(db);
		}
	}

}
