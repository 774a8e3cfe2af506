package com.pelralia.droid.utils;

/**
 * String checks of the maker's library.
 */
public final class StringUtil {

	/** null or "" only; the text "null" is not empty. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True when the text cannot be a JSON body: null, blank, "null", {} or []. */
	public static boolean isEmptyJson(String json) {
		if (json == null) {
			return true;
		}
		String s = json.trim();
		return s.length() == 0 || "null".equals(s) || "{}".equals(s) || "[]".equals(s);
	}
}
