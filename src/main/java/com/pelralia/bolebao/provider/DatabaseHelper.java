/*
 * Creates and versions the bolebao.db SQLite file that holds the message and region tables
 * AppProvider reads and writes.
 */
package com.pelralia.bolebao.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralia.bolebao.provider.BolebaoContract.MessageColumns;
import com.pelralia.bolebao.provider.BolebaoContract.RegionColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "bolebao.db";

	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the keys used in ContentValues and projections; isRead
		// defaults to 0 and type to -1 when they are omitted.
		String sql = "CREATE TABLE " + MessageColumns.TABLE_NAME +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"user TEXT NOT NULL, " +
				"msgType TEXT NOT NULL, " +
				"url TEXT, " +
				"title TEXT, " +
				"content TEXT, " +
				"data TEXT, " +
				"type INTEGER DEFAULT -1, " +
				"time INTEGER, " +
				"isRead INTEGER DEFAULT 0)";
		db.execSQL(sql);

		sql = "CREATE TABLE " + RegionColumns.TABLE_NAME +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"areaCode INTEGER, " +
				"parentId INTEGER, " +
				"name TEXT NOT NULL)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops both tables and recreates them, so any rise in DATABASE_VERSION above 1 discards
		// all stored messages and regions.
		db.execSQL("DROP TABLE IF EXISTS " + MessageColumns.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + RegionColumns.TABLE_NAME);
		onCreate(db);
	}
}
