package io.fogcloud.sdk.easylink.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.fogcloud.sdk.easylink.b.b_2;
import io.fogcloud.sdk.easylink.b.d;

/**
 * Stand-in for the MXCHIP fogcloud SDK's EasyLink (not served) under its obfuscated names:
 * a(params, callback) = startEasyLink, a(callback) = stopEasyLink. Started with an SSID, it
 * reports success on the main thread about 500 ms later (the simulated module has joined and can
 * be found with mDNS); without one it reports failure.
 */
public class a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public a_2(Context context) {
    }

    public void a(final d params, final b_2 callback) {
        handler.removeCallbacks(pending);
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (TextUtils.isEmpty(params.a)) {
                    callback.b(-1, "ssid is empty");
                } else {
                    callback.a(0, "easylink sent to " + params.a);
                }
            }
        };
        handler.postDelayed(pending, 500);
    }

    public void a(b_2 callback) {
        handler.removeCallbacks(pending);
        pending = null;
        callback.a(0, "easylink stopped");
    }
}
