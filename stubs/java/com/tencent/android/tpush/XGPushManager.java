package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Tencent XG push SDK (not served): registerPush records the account (and a
 * device token made once) in the stand-in's preferences and reports to the callback on the main
 * thread; XGPushService fetches the messages queued for that account. unregisterPush forgets it.
 */
public class XGPushManager {

    private static final String PREFS = "xg_push_standin";

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        if (!TextUtils.isEmpty(account)) {
            prefs.edit().putString("account", account).putString("token", token).apply();
        }
        if (callback == null) {
            return;
        }
        final String data = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(account)) {
                    callback.onFail(data, -1, "account is empty");
                } else {
                    callback.onSuccess(data, 0);
                }
            }
        });
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("account").apply();
    }

    /** The registered account, or null (read by XGPushService). */
    public static String account(Context context) {
        return prefs(context).getString("account", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
