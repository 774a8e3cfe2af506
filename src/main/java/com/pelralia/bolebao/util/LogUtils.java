/*
 * Wraps android.util.Log behind one global enabled switch and builds tags that start with "blb_"
 * and stay within the 23-character tag limit.
 */
package com.pelralia.bolebao.util;

import android.util.Log;

/**
 * Helper class for logging.
 * Allows easier disabling and enabling of logging.
 * 
 */
public class LogUtils {

    /**
     * TAG的最大长度不能超过23
     * TAG的前缀加上真正的TAG长度不能超过23
     * 其使用方法是，将自己的类传入，通过此方法可以获得TAG，TAG使用类名的简写，具体的参见makeTag(String str)
     */
    public static String makeTag(Class<?> cls) {
        return makeTag(cls.getSimpleName());
    }

    /**
     * TAG的最大长度不能超过23
     * TAG的前缀加上真正的TAG长度不能超过23
     * 产生便于自己阅读的TAG，使用前缀，可以便于找到自己的日志，若TAG过长，则截取其前面的一部分
     *  
     */
    public static String makeTag(String str) {
        // With the four-character prefix a name may have 19 characters; a longer one keeps its
        // first 18, so a 30-character class name yields a 22-character tag.
        if (str.length() > 23 - prefixLength) {
            return BLB_PREFIX + str.substring(0, 23 - prefixLength - 1);
        }
        return BLB_PREFIX + str;
    }

    public static void debug(String tag, String msg) {
        // Debug output also needs Log.isLoggable for the tag, while the error methods depend only
        // on enabled.
        if (enabled && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    /**
     * 日志的启用开关
     */
    public static boolean enabled = true;
    private static final String BLB_PREFIX = "blb_";
    private static final int prefixLength = BLB_PREFIX.length();

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (enabled) {
            Log.e(tag, msg, e);
        }
    }
}
