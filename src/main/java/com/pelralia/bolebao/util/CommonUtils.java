/*
 * Static helpers shared across screens: navigation methods start the next activity and then close
 * the current one, or its whole affinity group, after a short delay posted to a Handler. The rest
 * are independent helpers: regular-expression checks for phone and password input, date formatting
 * in the default time zone, dp/px conversion, app version lookup and mapping Volley failures to
 * toast messages. No method keeps state, so they can be called in any order.
 */
package com.pelralia.bolebao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.login.IntroductionActivity;
import com.pelralia.bolebao.ui.login.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Helper class for some common utilities.
 *
 */
public final class CommonUtils {

    /**
     * 启动导引页，并且关闭起始页
     * @param activity 起始对象
     */
    public static void startIntroductionAndFinish(final Activity activity) {

        // The introduction screen starts first and finishing is deferred 500 ms by a Handler bound
        // to the calling thread's Looper, so this must be called from a thread that has one,
        // normally the main thread.
        final Intent i = new Intent(activity, IntroductionActivity.class);
        activity.startActivity(i);
        // 延迟关闭当前页
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                activity.finish();
            }
        }, 500);
    }

    /**
     * 直接启动登陆用户页，并且关闭当前运行的所有的Activity
     * @param activity 当前的Activity
     */
    public static void restartToLogin(final Activity activity) {
        final Intent i = new Intent(activity, LoginActivity.class);
        // setFlags replaces any flags already on the intent, so SINGLE_TOP is the only one set
        // here.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);
        // 延迟关闭当前页
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, which is how "all running activities" are closed while the
                // new login screen remains.
                activity.finishAffinity();
            }
        }, 200);
    }

    /**
     * 启动主页面，并且关闭起始页
     * @param activity 起始对象
     */
    public static void startMainAndFinish(final Activity activity) {

        final Intent i = new Intent(activity, MainActivity.class);
        // setFlags clears earlier flags and addFlags then adds NEW_TASK; with CLEAR_TOP, an
        // existing MainActivity in the task has the activities above it closed instead of a second
        // copy being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        // 延迟关闭当前页
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                activity.finish();
            }
        }, 500);
    }

    /**
     * 启动主页面，并且关闭后面的所有页面
     * @param activity 当前的Activity
     */
    public static void restartToMain(final Activity activity) {
        final Intent i = new Intent(activity, MainActivity.class);
        // Same flag pair as startMainAndFinish, but the delayed finishAffinity below also closes
        // the pages beneath the current one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        // 延迟关闭当前页
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                activity.finishAffinity();
            }
        }, 200);
    }


    /**
     * 判断是否是正确格式的手机号码,11位数字且以1打头
     * @param phone 需要判别手机号码的字符串
     * @return 是否是正确格式的手机号码
     */
    public static boolean isValidPhone(String phone) {
        // Exactly eleven digits starting with 1: "10000000000" matches, "1000000000" (ten digits)
        // and "20000000000" do not; the pattern is compiled again on every call.
        String regExp = "^(1)\\d{10}$";
        return Pattern.compile(regExp).matcher(phone).matches();
    }
    /**
     * 判断是否是正确的密码，6到20位字母或数字，不能纯数字，也不能纯字母
     * @param password 需要判别的密码
     * @return 是否是正确格式的密码
     */
    public static boolean isValidPassword(String password) {
        // The two negative lookaheads reject all-digit and all-letter strings before the class
        // enforces 6 to 20 ASCII letters or digits: "abc123" passes, "123456" and "abcdef" fail,
        // and "ab12" fails on length.
        String regExp = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        return Pattern.compile(regExp).matcher(password).matches();
    }

    public static String formatDate(long time) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads; output follows the device's default time zone and locale, as in the three
        // formatters below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    public static String formatDateDot(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return  sdf.format(new Date(time));
    }

    public static String formatYearMonth(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(new Date(time));
    }


    public static boolean isBlank(String str) {
        // Besides null and whitespace-only strings, the literal text "null" also counts as blank.
        return (str == null || str.trim().length() == 0 || str.equals("null"));
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * @param context 环境变量
     * @param dipValue dip或dp
     * @return px值
     */
    public static int dpToPx(Context context, int dipValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density and the cast truncates: at density
        // 2.75, 10 dp gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, displayMetrics);
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     * @param context 环境变量
     * @param px px值
     * @return dip或dp值
     */
    public static int pxToDp(final Context context, final float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dpToPx with the same truncation: 100 px at density 2.75 gives 36.36 and
        // returns 36.
        return (int) (px / scale);
    }

    /**
     * 获得此app的版本名称，若出现异常则返回为1.0.0
     * @param context 环境变量
     * @return 版本名称
     */
    public static String getAppVersion(Context context) {
        String versionName = null;
        // A missing package is swallowed, leaving versionName null so the fallback applies; an
        // empty versionName also falls back to "1.0.0".
        try {
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return TextUtils.isEmpty(versionName) ? "1.0.0" : versionName;
    }

    /**
     * Volley error subtypes are checked before HTTP status codes, so a parse, no-connection or
     * timeout error keeps its own message even when a response is attached; status 404 maps to the
     * client-error text, 503 to the server-error text, and a 3xx status or no response at all
     * falls to the unknown branch.
     */
    public static void showNetworkError(Context context, VolleyError volleyError) {
        // Nothing to show without an error.
        if (volleyError == null) {
            return;
        }
        // Parse error if generate error.
        if (volleyError instanceof ParseError) {
            ToastUtils.show(context, R.string.network_data_parse_error);
        } else if (volleyError instanceof NoConnectionError) {
            ToastUtils.show(context, R.string.network_no);// no network work.
        } else if (volleyError instanceof TimeoutError) {
            ToastUtils.show(context, R.string.network_timeout_to_wait); // timeout probably network is too slow.
        } else if (volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode >= 400
                && volleyError.networkResponse.statusCode < 500) {
            ToastUtils.show(context, R.string.network_custom_error); // client error.
        } else if (volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode >= 500
                && volleyError.networkResponse.statusCode < 600) {
            ToastUtils.show(context, R.string.network_server_error);// server error.
        } else {
            ToastUtils.show(context, R.string.network_unknow_error);// unknown.
        }
    }

    /**
     * Two timestamps count as the same day when year and day-of-year agree in the default time
     * zone, so moments a few seconds apart across local midnight are different days.
     */
    public static boolean isSameDay(long firstTime, long secondTime) {
        Calendar firstCalendar = Calendar.getInstance();
        Calendar secondCalendar = Calendar.getInstance();
        firstCalendar.setTimeInMillis(firstTime);
        secondCalendar.setTimeInMillis(secondTime);
        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
    }

}
