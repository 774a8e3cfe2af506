package com.pelralia.bolebao.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names shared by AppProvider and its callers. CONTENT_AUTHORITY must equal the authority the
 * provider is registered under.
 */
public final class BolebaoContract {

	public static final String CONTENT_AUTHORITY = "com.pelralia.bolebao.provider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	/**
	 * TABLE_NAME serves both as the SQLite table and as the URI path AppProvider matches.
	 */
	public static final class RegionColumns implements BaseColumns {

		/**
		 * The table name
		 */
		public static final String TABLE_NAME = "region";

		/**
		 * The content URI for region table
		 */
		public static final Uri CONTENT_URI = BolebaoContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

		/**
		 * The MIME type for multi-region
		 */
		public static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.pelralia.bolebao.region";

		/**
		 * The MIME type for one region
		 */
		public static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.pelralia.bolebao.region";

		/**
		 * Construct a content URI with region id
		 *
		 * @param _ID the id of a region
		 * @return the URI of a region that you want to query
		 */
		public static Uri buildUriWithId(long _ID) {
			// Appends the id as the last path segment, e.g. id 7 gives .../region/7.
			return ContentUris.withAppendedId(CONTENT_URI, _ID);
		}
	}

	public static final class MessageColumns implements BaseColumns {

		/**
		 * The table name
		 */
		public static final String TABLE_NAME = "message";

		/**
		 * The content URI for message table
		 */
		public static final Uri CONTENT_URI = BolebaoContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

		/**
		 * The MIME type for multi-message
		 */
		public static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.pelralia.bolebao.message";

		/**
		 * The MIME type for one message
		 */
		public static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.pelralia.bolebao.message";

		/**
		 * Construct a content URI with message id
		 *
		 * @param _ID the id of a message
		 * @return the URI of a message that you want to query
		 */
		public static Uri buildUriWithId(long _ID) {
			return ContentUris.withAppendedId(CONTENT_URI, _ID);
		}
	}
}
