package com.lsd.easy.joine.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the LSD EasyJoine SDK (not served): runs one join config at a time. Started with an
 * SSID, the simulated module (the unit the user last named to the stand-in cloud, with the MAC the cloud
 * records for it) answers on the main thread about 500 ms later; without either the config ends
 * unanswered. a() (obfuscated name) stops the running config, which then reports that it ended without
 * a module.
 */
public class f {

    private static Handler handler;
    private static SmartConfig2Activity running;
    private static boolean withSsid;

    private static final Runnable ANSWER = new Runnable() {
        @Override
        public void run() {
            SmartConfig2Activity activity = running;
            running = null;
            String mac = withSsid ? com.example.smartlinklib.b_2.moduleMac() : null;
            if (mac != null) {
                activity.result(0, mac);
            } else {
                activity.result(-1, null);
            }
        }
    };

    static void start(SmartConfig2Activity activity, boolean hasSsid) {
        a();
        running = activity;
        withSsid = hasSsid;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(ANSWER, 500);
    }

    public static void a() {
        SmartConfig2Activity activity = running;
        if (activity != null) {
            running = null;
            handler.removeCallbacks(ANSWER);
            activity.result(-1, null);
        }
    }
}
