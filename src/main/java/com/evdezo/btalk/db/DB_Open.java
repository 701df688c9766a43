/*
 * SQLiteOpenHelper for a local database with four tables: beacon push alarms, location push
 * alarms, chatting notices and downloads. onCreate builds the schema. onUpgrade drops all four
 * tables and rebuilds them, so any version change discards stored rows. The helper keeps the
 * handle it last received in onCreate or onOpen, and getDb returns that handle. getDb therefore
 * returns null until something has opened the database through the helper.
 */
package com.evdezo.btalk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Open extends SQLiteOpenHelper {

	private SQLiteDatabase db;
	public DB_Open(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table has an autoincrement _id and a created_time column that defaults to 0 when an
		// insert omits it.
		db.execSQL("CREATE TABLE BEACON_PUSHALARM(" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",  uuid TEXT " +
				",  major INTEGER " +
				",  minor INTEGER" +
				",  pushalarm_id INTEGER" +
				",  created_time INTEGER DEFAULT 0" +
				"  )");

		db.execSQL("CREATE TABLE LOCATION_PUSHALARM(" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",  pushalarm_id INTEGER" +
				",  created_time INTEGER DEFAULT 0" +
				"  )");

		db.execSQL("CREATE TABLE CHATTING_NOTICE(" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",  chattingnotice_id INTEGER" +
				",  created_time INTEGER DEFAULT 0" +
				"  )");

		db.execSQL("CREATE TABLE DOWNLOAD(" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",  url TEXT UNIQUE" +
				",  file_nm TEXT" +
				",  created_time INTEGER DEFAULT 0" +
				"  )");

		this.db = db;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		this.db = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops run regardless of oldVersion and newVersion, and onCreate then recreates empty
		// tables.
		db.execSQL("DROP TABLE IF EXISTS  BEACON_PUSHALARM ");
		db.execSQL("DROP TABLE IF EXISTS  LOCATION_PUSHALARM ");
		db.execSQL("DROP TABLE IF EXISTS  CHATTING_NOTICE ");
		db.execSQL("DROP TABLE IF EXISTS  DOWNLOAD ");
		onCreate(db);

	}

	/**
	 * Returns null if neither onCreate nor onOpen has run yet.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}
}
