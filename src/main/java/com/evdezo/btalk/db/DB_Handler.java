/*
 * Stores local SQLite records of seen chat notices, downloaded files (url to file name), beacon
 * push alarms and location push alarms. Each record kind has a select that checks for or reads a
 * matching row and an insert that adds one. open() must run before any select or insert, because
 * db is assigned only there. The DB_Open helper is built with the name and version constants
 * below.
 */
package com.evdezo.btalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB_Handler {
	private static final String DB_NAME = "btalk.db";
	private static final int DB_VERSION = 1;

	private DB_Open helper;
	/**
	 * Null until open() runs, so every query and insert depends on open() being called first.
	 */
	private SQLiteDatabase db;

	public DB_Handler(Context context) {
		helper = new DB_Open(context, DB_NAME, null, DB_VERSION);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	/**
	 * Asks only for _id with a limit of "1", so at most one row is read; true when any row
	 * matches. The cursor is closed in finally even if moveToFirst throws.
	 */
	private boolean exists(String table, String where, String... args) {
		Cursor c = db.query(table, new String[]{"_id"}, where, args, null, null, null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private void insert(String table, ContentValues values) {
		// Stamps the caller's ContentValues with the current time, overwriting any created_time
		// already there.
		values.put("created_time", System.currentTimeMillis());
		// With CONFLICT_REPLACE, a row that clashes with a unique constraint of the table is
		// replaced instead of failing.
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean select_ChattingNotice(long chattingnotice_id) {
		// Selection arguments bind as strings, so the numeric id goes through String.valueOf.
		return exists("CHATTING_NOTICE", "chattingnotice_id = ?", String.valueOf(chattingnotice_id));
	}

	public void insertChattingNotice(long chattingnotice_id) {
		ContentValues values = new ContentValues();
		values.put("chattingnotice_id", chattingnotice_id);
		insert("CHATTING_NOTICE", values);
	}

	public String select_DownloadFileNm(String url) {
		Cursor c = db.query("DOWNLOAD", new String[]{"file_nm"}, "url = ?", new String[]{url}, null, null, null, "1");
		try {
			// Returns the first stored file name for the url, or null when none is stored.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void insertDownloadFileNm(String url, String file_nm) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("file_nm", file_nm);
		insert("DOWNLOAD", values);
	}

	public boolean select_BeaconPushAlarm(String uuid, int major, int minor, long pushalarm_id) {
		// A row counts only when all four values match together.
		return exists("BEACON_PUSHALARM", "uuid = ? AND major = ? AND minor = ? AND pushalarm_id = ?",
				uuid, String.valueOf(major), String.valueOf(minor), String.valueOf(pushalarm_id));
	}

	public void insertBeaconPushAlarm(String uuid, int major, int minor, long pushalarm_id) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("major", major);
		values.put("minor", minor);
		values.put("pushalarm_id", pushalarm_id);
		insert("BEACON_PUSHALARM", values);
	}

	public boolean select_LocationPushAlarm(long pushalarm_id) {
		return exists("LOCATION_PUSHALARM", "pushalarm_id = ?", String.valueOf(pushalarm_id));
	}

	public void insertLocationPushAlarm(long pushalarm_id) {
		ContentValues values = new ContentValues();
		values.put("pushalarm_id", pushalarm_id);
		insert("LOCATION_PUSHALARM", values);
	}
}
