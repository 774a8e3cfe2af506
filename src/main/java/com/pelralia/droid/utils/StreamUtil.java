package com.pelralia.droid.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the maker's library.
 */
public final class StreamUtil {

	/** Closes c when it is not null; a failure to close is ignored. */
	public static void safeClose(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
