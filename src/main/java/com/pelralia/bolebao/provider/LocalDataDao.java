package com.pelralia.bolebao.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelralia.bolebao.session.MessageBean;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.provider.BolebaoContract.MessageColumns;
import com.pelralia.bolebao.provider.BolebaoContract.RegionColumns;
import com.pelralia.bolebao.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LocalDataDao {

	/**
	 * The order fixes the indexes the cursorTo*Region methods read: 0 _id, 1 parentId, 2 areaCode,
	 * 3 name. Reordering means updating those getInt/getString calls.
	 */
	public static final String[] REGION_PROJECTION = {
		RegionColumns._ID,
		"parentId",
		"areaCode",
		"name"
	};
	/**
	 * The order fixes the indexes cursorToMessage reads: 0 _id, 1 title, 2 content, 3 isRead, 4
	 * time, 5 msgType, 6 data, 7 type, 8 url.
	 */
	public static final String[] MESSAGE_PROJECTION = {
		MessageColumns._ID,
		"title",
		"content",
		"isRead",
		"time",
		"msgType",
		"data",
		"type",
		"url"
	};

	public static ContentValues regionToValues(Region region) {
		ContentValues values = new ContentValues();
		values.put("areaCode", region.areaCode);
		values.put("name", region.name);
		values.put("parentId", region.parentId);

		return values;
	}

	public static ContentValues messageToValues(MessageBean messageBean) {
		ContentValues values = new ContentValues();
		values.put("msgType", messageBean.msgType);
		values.put("title", messageBean.title);
		values.put("content", messageBean.content);
		values.put("data", messageBean.data);
		values.put("type", messageBean.type);
		values.put("time", messageBean.time);
		values.put("url", messageBean.url);
		values.put("isRead", messageBean.isRead);
		// Messages are stored under the session's current device id. hasUnreadMessages and
		// deleteCurrentUserMessages filter on that same value, so rows saved under another id are
		// not seen by them.
		String user = SessionManager.getInstance().getDeviceId();
		values.put("user", user);
		return values;
	}

	/**
	 * Insert one message into the database.
	 *
	 * @param context
	 * @param messageBean message bean to insert
	 * @return the URI of the saved message
	 */
	public static Uri insertMessage(Context context, MessageBean messageBean) {
		ContentValues values = messageToValues(messageBean);
		// The provider throws SQLiteException when the row cannot be inserted, for example when
		// the user column would be null.
		return context.getContentResolver().insert(MessageColumns.CONTENT_URI, values);
	}

	/**
	 * Gets a region.
	 *
	 * @param context   the context
	 * @param areaCode the area code of the region you want to find
	 * @return the found region, null if not found
	 */
	public static Region getRegionByAreaCode(Context context, int areaCode) {
		// No sort order is given, so if several rows share the area code, whichever comes first
		// from SQLite is returned.
		Uri uri = RegionColumns.CONTENT_URI;
		String[] args = {String.valueOf(areaCode)};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, REGION_PROJECTION,
					"areaCode = ? ", args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursorToRegion(cursor);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Gets a region that is the smallest in the same name.
	 * @param context the context
	 * @param name the name of the region you want to find
	 * @return the found region, null if not found
	 */
	public static Region getRegionByName(Context context, String name) {
		Uri uri = RegionColumns.CONTENT_URI;
		String[] select = {String.valueOf(name)};
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, REGION_PROJECTION,
					"name = ? ", select, null);
			if (c != null && c.moveToFirst()) {
				// Among all rows with this name, returns the one with the smallest areaCode.
				return cursorToSmallestRegion(c);
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}


	/**
	 * Get second region that have the same name
	 *
	 * @param context the context
	 * @param name the name of the region
	 * @return the found region, null if not found
	 */
	public static Region getSmallestRegionByName(Context context, String name) {
		Uri uri = RegionColumns.CONTENT_URI;
		String[] selectionArgs = {String.valueOf(name)};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, REGION_PROJECTION,
					"name = ? ", selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				Region region = null;
				// With one match, returns that row. With several, returns the second-smallest
				// areaCode, e.g. codes 300, 100 and 200 give 200.
				region = cursorToSecondRegion(cursor);
				return region;
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Gets a region that is in special parent.
	 *  @param context  the context
	 * @param name    the name of the region you want to find
	 * @param parentId the parent id of the region you want to find
	 * @return the found region, null if not found
	 */
	public static Region getRegionByNameAndParent(Context context, String name, int parentId) {
		Uri uri = RegionColumns.CONTENT_URI;
		String[] select = {String.valueOf(name), String.valueOf(parentId)};
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, REGION_PROJECTION,
					"name = ? AND parentId= ?", select, null);
			if (c != null && c.moveToFirst()) {
				return cursorToRegionRow(c);
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Gets a message.
	 *
	 * @param context   the context
	 * @param messageId the id of the message you want to find
	 * @return the found message, null if not found
	 */
	public static MessageBean getMessageById(Context context, int messageId) {
		Uri uri = MessageColumns.CONTENT_URI;
		String[] args = {String.valueOf(messageId)};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, MESSAGE_PROJECTION,
					MessageColumns._ID + " = ? ", args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursorToMessage(cursor);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Check whether there is unread message.
	 *
	 * @param context the context
	 * @return true if there is, false If not
	 */
	public static boolean hasUnreadMessages(Context context) {
		Uri uri = MessageColumns.CONTENT_URI;
		String[] projection = {MessageColumns._ID};
		// isRead is bound as the text "0". SQLite converts it for comparison with the INTEGER
		// column, so it matches stored 0.
		String[] args = {SessionManager.getInstance().getDeviceId(), String.valueOf(0)};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection,
					"user = ? AND isRead = ? ", args, null);
			// Counts every unread row even though one is enough to answer true.
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Update a message to read.
	 *
	 * @param context   application context
	 * @param messageId the id of message you want to update
	 * @return the number of the updated rows
	 */
	public static int markMessageRead(Context context, int messageId) {
		Uri uri = MessageColumns.CONTENT_URI;
		String[] args = {String.valueOf(messageId)};
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		// Returns 0 when no row has that id. Observers are only notified when a row changed.
		return context.getContentResolver().update(uri, values, MessageColumns._ID + " = ? ", args);
	}

	/**
	 * Create a region object from cursor.
	 *
	 * @param cursor a cursor that point to the wanted row
	 * @return the found region, null if not found
	 */
	public static Region cursorToRegion(Cursor cursor) {
		// Returns null unless the cursor sits on a row, so callers move it to the first row before
		// calling.
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return null;
		}
		Region region = new Region();
		region.name = cursor.getString(3);
		region.areaCode = cursor.getInt(2);
		region.parentId = cursor.getInt(1);
		return region;
	}

	/**
	 * Create the region with the smallest area code from cursor.
	 *
	 * @param cursor a cursor that point to the wanted row
	 * @return the found region, null if not found
	 */
	public static Region cursorToSmallestRegion(Cursor cursor) {
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return null;
		}
		Region region = new Region();
		Region region2;
		if (cursor.getCount() == 1) {
			region.name = cursor.getString(3);
			region.areaCode = cursor.getInt(2);
			region.parentId = cursor.getInt(1);
		} else {
			List<Region> listReg = new ArrayList<>();
			// The loop reads getCount rows starting from the current position, so the cursor must
			// be on the first row. Otherwise moveToNext runs past the end and the reads throw.
			for (int i = 0; i < cursor.getCount(); i++) {
				region2 = new Region();
				region2.name = cursor.getString(3);
				region2.areaCode = cursor.getInt(2);
				region2.parentId = cursor.getInt(1);
				listReg.add(region2);
				cursor.moveToNext();
			}
			// Ascending by areaCode, so index 0 is the smallest. The sort is stable, so equal
			// codes keep their cursor order.
			Collections.sort(listReg, new RegionAreaComparator());
			region = listReg.get(0);
		}
		return region;
	}

	/**
	 * Create the region with the second smallest area code from cursor.
	 *
	 * @param cursor a cursor that point to the wanted row
	 * @return the found region, null if not found
	 */
	public static Region cursorToSecondRegion(Cursor cursor) {
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return null;
		}
		Region region = new Region();
		Region region2;
		if (cursor.getCount() == 1) {
			region.name = cursor.getString(3);
			region.areaCode = cursor.getInt(2);
			region.parentId = cursor.getInt(1);
		} else {
			List<Region> listReg = new ArrayList<>();
			for (int i = 0; i < cursor.getCount(); i++) {
				region2 = new Region();
				region2.name = cursor.getString(3);
				region2.areaCode = cursor.getInt(2);
				region2.parentId = cursor.getInt(1);
				listReg.add(region2);
				cursor.moveToNext();
			}
			Collections.sort(listReg, new RegionAreaComparator());
			// Index 1 is the second-smallest areaCode. This branch runs only with at least two
			// rows, because one row is handled above.
			region = listReg.get(1);
		}
		return region;
	}

	/**
	 * Create a region object from special row of the cursor.
	 *
	 * @param cursor a cursor that point to the wanted row
	 * @return the found region, null if not found
	 */
	public static Region cursorToRegionRow(Cursor cursor) {
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return null;
		}
		Region region = new Region();
		region.name = cursor.getString(3);
		region.areaCode = cursor.getInt(2);
		region.parentId = cursor.getInt(1);
		return region;
	}

	/**
	 * Create a message object from cursor.
	 *
	 * @param cursor a cursor that point to the wanted row
	 * @return the found message, null if not found
	 */
	public static MessageBean cursorToMessage(Cursor cursor) {
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return null;
		}

		MessageBean message = new MessageBean();
		message.title = cursor.getString(1);
		message.url = cursor.getString(8);
		message.time = cursor.getLong(4);
		message.isRead = cursor.getInt(3);
		message.id = cursor.getInt(0);
		message.data = cursor.getString(6);
		message.msgType = cursor.getInt(5);
		message.content = cursor.getString(2);
		message.type = cursor.getInt(7);

		return message;
	}

	/**
	 * Bulk insert list regions to region table, and delete all before insert.
	 *
	 * @param context
	 * @param regionList
	 * @return the number of inserted rows
	 */
	public static int bulkInsertRegions(Context context, List<Region> regionList) {
		// Every region is converted before anything is deleted, so a failure during conversion
		// leaves the existing table untouched.
		ContentValues[] contentValues = new ContentValues[regionList.size()];
		for (int i = 0; i < contentValues.length; i++) {
			contentValues[i] = regionToValues(regionList.get(i));
		}

		// Delete and insert are separate provider calls rather than one transaction, so observers
		// can see an empty table in between. An empty list leaves the table empty and returns 0.
		deleteAllRegions(context);
		return context.getContentResolver().bulkInsert(RegionColumns.CONTENT_URI, contentValues);
	}

	public static int deleteAllRegions(Context context) {
		// A null selection makes the provider delete with "1", removing every row and returning
		// the count.
		return context.getContentResolver().delete(RegionColumns.CONTENT_URI, null, null);
	}

	/**
	 * Delete the message by it's id.
	 *
	 * @param context   application context
	 * @param messageId the id of the message you want to delete
	 * @return the number of deleted rows
	 */
	public static int deleteMessage(Context context, int messageId) {
		Uri uri = MessageColumns.CONTENT_URI;
		String[] args = {String.valueOf(messageId)};
		return context.getContentResolver().delete(uri, MessageColumns._ID + " = ? ", args);
	}

	/**
	 * Delete all messages belong to current user.
	 *
	 * @param context application context
	 * @return the number of deleted rows
	 */
	public static int deleteCurrentUserMessages(Context context) {
		String deviceId = SessionManager.getInstance().getDeviceId();
		// If CommonUtils.isBlank reports the device id as blank, nothing is deleted and -1 is
		// returned, which callers can tell apart from 0 rows deleted.
		if (!CommonUtils.isBlank(deviceId)) {
			String[] args = {deviceId};
			return context.getContentResolver().delete(MessageColumns.CONTENT_URI,
					"user = ? ", args);
		}
		return -1;
	}

	public static final class RegionAreaComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareAreaCodes((Region) lhs, (Region) rhs);
		}

		public int compareAreaCodes(Region lhs, Region rhs) {
			// Compares explicitly instead of subtracting, so extreme codes such as
			// Integer.MIN_VALUE against 1 cannot overflow and flip the sign.
			return lhs.areaCode < rhs.areaCode ? -1
					: (lhs.areaCode > rhs.areaCode ? 1 : 0);
		}
	}

}
