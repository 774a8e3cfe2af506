/*
 * Reads and writes app settings in the default SharedPreferences, one getter and setter per key:
 * first-start and region flags, message opt-in, saved login phone and password digest, share text,
 * advertisement path, time and URL, and Wi-Fi name and password. Each getter supplies its own
 * default when the key is absent, and each setter commits with apply, which updates memory at once
 * and writes to disk in the background. clearLoginInfo resets the login entries and the message
 * flag in one edit.
 */
package com.pelralia.bolebao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 存取本地的选项的帮助类
 *
 */
public class PreferenceUtils {
    private static final String logTag = LogUtils.makeTag(PreferenceUtils.class);

    /**
     * 第一次开机与否
     * @param context 环境变量
     * @return 第一次开机基准
     */
    public static boolean isFirstStart(Context context) {
        // Defaults to true, so a fresh install counts as a first start until setFirstStartDone
        // writes false.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_start_first", true);
    }

    /**
     * 设置第一次启动完成
     *
     * @param context 环境变量
     */
    public static void setFirstStartDone(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                // 当前已经不是第一次启动了
                .putBoolean("pref_start_first", false)
                .apply();
    }

    /**
     * 拿到地区是否合法的基准值
     * @param context 环境变量
     * @return 是否合法
     */
    public static boolean isRegionAvailable(Context context) {
        // Defaults to false, so the region counts as unavailable until setRegionAvailable stores
        // true.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_region_available", false);
    }

    /**
     * 设置地区是否合法
     *
     * @param context 环境变量
     * @param isAvailable 是否可用
     */
    public static void setRegionAvailable(Context context, boolean isAvailable) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("pref_region_available", isAvailable)
                .apply();
    }

    /**
     * 是否接收传回的的消息
     * @param context 环境变量
     * @return 接收传回的消息基准
     */
    public static boolean isReceiveMsg(Context context) {
        // Defaults to true, so messages are received unless setReceiveMsg stored false.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_receive_msg", true);
    }

    public static void setReceiveMsg(Context context, boolean isReceive) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("pref_receive_msg", isReceive)
                .apply();
    }

    public static String getLoginPhone(Context context) {
        // Null until setLoginPhone runs, and again after clearLoginInfo.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_login_phone", null);
    }

    public static void setLoginPhone(Context context, String phone) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_login_phone", phone)
                .apply();
    }

    public static String getLoginPassword(Context context) {
        // Returns what setLoginPassword stored, the MD5 hex digest rather than the entered text,
        // or null when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_login_password", null);
    }

    public static void setLoginPassword(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_login_password", Md5Utils.toMd5(password))
                .apply();
    }

    public static void setShareWords(Context context, String words) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_share_words", words)
                .apply();
    }

    public static String getShareWords(Context context) {
        // Defaults to an empty string rather than null, as do getAdPath and getAdUrl.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_share_words", "");
    }

    public static void setAdPath(Context context, String adPath) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_ad_path", adPath)
                .apply();
    }

    public static String getAdPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_ad_path", "");
    }

    public static void setAdTime(Context context, long adTime) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("pref_ad_time", adTime)
                .apply();
    }

    public static long getAdTime(Context context) {
        // -1 marks that no advertisement time has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_ad_time", -1L);
    }

    public static void setAdUrl(Context context, String adUrl) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_ad_url", adUrl)
                .apply();
    }

    public static String getAdUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_ad_url", "");
    }

    public static void clearLoginInfo(Context context) {
        // All three entries change in one editor and a single apply; putting null removes a key,
        // so the phone and password getters return null and isReceiveMsg falls back to true.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putString("pref_login_phone", null);
        editor.putString("pref_login_password", null);
        editor.putString("pref_receive_msg", null);
        editor.apply();
    }

    public static String getWifiName(Context context) {
        // Null until a Wi-Fi name is stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_wifi_name", null);
    }

    public static void setWifiName(Context context, String name) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_wifi_name", name)
                .apply();
    }

    public static String getWifiPwd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_wifi_pwd", null);
    }

    public static void setWifiPwd(Context context, String pwd) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_wifi_pwd",pwd)
                .apply();
    }

}
