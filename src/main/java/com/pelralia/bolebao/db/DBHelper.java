/*
 * Wraps a single SQLite database named bolebao in a lazily created singleton. Inserts, updates,
 * deletes, raw queries and transaction calls go straight to one writable connection opened in the
 * constructor. The three DAOs fetch the singleton at the start of each method, so after closeDB
 * clears it, the next call reopens the database. onCreate builds the device, push message and
 * image queue tables the first time the file is created.
 */
package com.pelralia.bolebao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralia.bolebao.MyApplication;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final int DB_VERSION = 100;
	/**
	 * Shared instance; null until the first getInstance call, and null again after closeDB.
	 */
	private static DBHelper instance;
	
	private SQLiteDatabase sqlite;
	
	private DBHelper(Context context) {
		super(context, "bolebao", null, DB_VERSION);
		// Opening the database here also runs onCreate when the database file does not exist yet.
		sqlite = this.getWritableDatabase();
	}
	
	public static DBHelper getInstance(){
		if(instance == null){
			MyApplication app = MyApplication.getInstance();
			instance = new DBHelper(app);
		}
		return instance;
	}
	
	public void delete(String table, String whereClause, String[] whereArgs){
		sqlite.delete(table, whereClause, whereArgs);
	}
	
	public void update(String table, ContentValues values, String whereClause, String[] whereArgs){
		sqlite.update(table, values, whereClause, whereArgs);
	}
	
	public void insert(String table, ContentValues values){
		sqlite.insert(table, null, values);
	}
	
	/**
	 * The caller owns the returned Cursor and must close it, as every DAO query here does.
	 */
	public Cursor query(String sql, String[] args){
		return sqlite.rawQuery(sql, args);
	}
	
	public void beginTx(){
		sqlite.beginTransaction();
	}
	
	/**
	 * Marks the work done since beginTx as successful; endTx commits only if this was called
	 * first, and otherwise it rolls back.
	 */
	public void submitTx(){
		sqlite.setTransactionSuccessful();
	}
	
	public void endTx(){
		sqlite.endTransaction();
	}
	
	public void closeDB(){
		if(sqlite != null){
			sqlite.close();
			sqlite = null;
		}
        instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb1 = new StringBuilder();
		sb1.append("CREATE TABLE t_device (")
		.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("username TEXT NOT NULL,")
		.append("mac TEXT NOT NULL,")
		.append("name TEXT,")
		.append("image_name TEXT,")
		.append("company_code TEXT,")
		.append("device_type TEXT,")
		.append("auth_code TEXT,")
		.append("order_number INTEGER DEFAULT 0,")
		.append("last_operation BIGINT DEFAULT 0,")
		.append("operation_type INTEGER DEFAULT 0,")
		.append("is_synch INTEGER DEFAULT 0,")
		.append("is_deleted INTEGER DEFAULT 0")
		.append(");");
		db.execSQL(sb1.toString());
		//推送消息表
		StringBuilder sb2 = new StringBuilder();
		sb2.append("CREATE TABLE t_xg_message (")
		.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("username TEXT,")
		.append("content TEXT,")
		.append("data TEXT,")
		.append("msg_type INTEGER,")
		.append("url TEXT,")
		.append("receive_time BIGINT,")
		.append("is_read INTEGER")
		.append(");");
		db.execSQL(sb2.toString());
		//图片表
		StringBuilder sb3 = new StringBuilder();
		sb3.append("CREATE TABLE t_image_queue (")
		.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("username TEXT NOT NULL,")
		.append("image_name TEXT,")
		.append("operation_time BIGINT")
		.append(");");
		db.execSQL(sb3.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
