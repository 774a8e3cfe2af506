/*
 * Exposes the region and message tables of the local SQLite database through a ContentProvider.
 * Each operation resolves the URI with URI_MATCHER to one of two table codes and runs the matching
 * SQLiteDatabase call through the shared dbHelper. Any other URI gets an
 * UnsupportedOperationException. Writes that change data call notifyChange on the request URI, and
 * query registers its cursor on that same URI, so observers of a table learn of inserts, updates
 * and deletes.
 */
package com.pelralia.bolebao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.pelralia.bolebao.provider.BolebaoContract.MessageColumns;
import com.pelralia.bolebao.provider.BolebaoContract.RegionColumns;

public class AppProvider extends ContentProvider {
	/**
	 * REGION and MESSAGE are compile-time constants and are inlined, so building the matcher here,
	 * above their declarations, still registers the right codes.
	 */
	private static final UriMatcher URI_MATCHER = buildUriMatcher();
	private static final int REGION = 100;
	private static final int MESSAGE = 200;

	/**
	 * Created in onCreate; each data operation opens its database through this helper.
	 */
	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * 创建UriMatcher对象, 添加预定义的URI
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = BolebaoContract.CONTENT_AUTHORITY;

		// Only the bare table paths are registered, so a URI with an appended row id resolves to
		// NO_MATCH and reaches the default branches below.
		matcher.addURI(authority, "region", REGION);
		matcher.addURI(authority, "message", MESSAGE);

		return matcher;
	}

	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int match = URI_MATCHER.match(uri);
		SQLiteDatabase db;
		Cursor result;

		switch (match) {
			case REGION:
				db = dbHelper.getReadableDatabase();
				result = db.query(RegionColumns.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case MESSAGE:
				db = dbHelper.getReadableDatabase();
				result = db.query(MessageColumns.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri : " + uri.toString());
		}

		// Ties the cursor to the request URI, so notifyChange calls from the write methods mark it
		// as changed.
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	@Nullable
	@Override
	public String getType(Uri uri) {
		final int match = URI_MATCHER.match(uri);

		switch (match) {
			case REGION:
				// Only the multi-row MIME types are returned; the single-item types defined in the
				// contract are never returned here.
				return RegionColumns.CONTENT_TYPE_DIR;
			case MESSAGE:
				return MessageColumns.CONTENT_TYPE_DIR;
			default:
				throw new UnsupportedOperationException("Unknown uri : " + uri.toString());
		}
	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		final int match = URI_MATCHER.match(uri);
		Uri returnUri;
		long id;

		switch (match) {
			case REGION:
				id = db.insert(RegionColumns.TABLE_NAME, null, values);
				// SQLiteDatabase.insert returns the new row id, or -1 on error; -1 becomes an
				// exception, and any other non-positive id yields a null URI.
				if (id > 0) {
					returnUri = RegionColumns.buildUriWithId(id);
				} else if (id == -1){
					throw new SQLiteException("Failed to insert values into table region." + uri.toString());
				} else {
					returnUri = null;
				}
				break;
			case MESSAGE:
				id = db.insert(MessageColumns.TABLE_NAME, null, values);
				if (id > 0) {
					returnUri = MessageColumns.buildUriWithId(id);
				} else if (id == -1){
					throw new SQLiteException("Failed to insert values into table message." + uri.toString());
				} else {
					returnUri = null;
				}
				break;
			default:
				throw new UnsupportedOperationException("Unsupported operation.." + uri.toString());
		}

		// This runs after the switch, so observers are notified even when returnUri is null.
		getContext().getContentResolver().notifyChange(uri, null);
		return returnUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (null == selection) {
			// A where clause of "1" deletes every row and still makes SQLite report how many were
			// removed, so a null selection on a 12-row table returns 12.
			selection = "1";
		}
		int deletedNum = 0;
		final int match = URI_MATCHER.match(uri);

		switch (match) {
			case REGION:
				deletedNum = db.delete(RegionColumns.TABLE_NAME, selection, selectionArgs);
				if ( deletedNum < 0) {
					throw new SQLiteException("Failed to delete values from table region..");
				}
				break;
			case MESSAGE:
				deletedNum = db.delete(MessageColumns.TABLE_NAME, selection, selectionArgs);
				if ( deletedNum < 0) {
					throw new SQLiteException("Failed to delete values from table message..");
				}
				break;
			default:
				throw new UnsupportedOperationException("Unsupported operation.." + uri.toString());
		}

		if (deletedNum > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return deletedNum;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updatedNum = 0;
		final int match = URI_MATCHER.match(uri);

		switch (match) {
			case REGION:
				updatedNum = db.update(RegionColumns.TABLE_NAME, values, selection, selectionArgs);
				break;
			case MESSAGE:
				updatedNum = db.update(MessageColumns.TABLE_NAME, values, selection, selectionArgs);
				break;
			default:
				throw new UnsupportedOperationException("Unsupported operation.." + uri.toString());
		}

		if (updatedNum > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return updatedNum;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		final int match = URI_MATCHER.match(uri);
		int returnNum = 0;

		switch (match) {
			case REGION:
				// One transaction wraps the whole batch. A row whose insert returns -1 is skipped
				// rather than rolled back, so three values with one failure commit two rows and
				// return 2.
				db.beginTransaction();
				try {
					for (ContentValues contentValues : values) {
						long _ID = db.insert(RegionColumns.TABLE_NAME, null, contentValues);
						if (_ID != -1) {
							returnNum++;
						}
					}
					db.setTransactionSuccessful();
					// This fires before endTransaction commits, while the transaction is still
					// open.
					getContext().getContentResolver().notifyChange(uri, null);
				} finally {
					db.endTransaction();
				}
				break;
			default:
				// Other URIs, including message, go to ContentProvider's default, which calls
				// insert once per value without a shared transaction.
				return super.bulkInsert(uri, values);
		}

		return returnNum;
	}
}
