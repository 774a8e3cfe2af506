package io.fogcloud.sdk.mdns.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.fogcloud.sdk.mdns.b.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the MXCHIP fogcloud SDK's MDNS (not served) under its obfuscated names:
 * a(service, callback) = startSearchDevices, a(callback) = stopSearchDevices. About 500 ms after
 * the start it finds the simulated module (the unit the user last named to the stand-in cloud, with the
 * MAC the cloud records for it, given as "C8:93:46:…", on the stand-in's loopback address) and reports
 * it on the main thread; with no such unit it finds none.
 */
public class a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public a_2(Context context) {
    }

    public void a(final String serviceName, final c callback) {
        handler.removeCallbacks(pending);
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                String mac = com.example.smartlinklib.b_2.moduleMac();
                try {
                    JSONArray found = new JSONArray();
                    if (mac != null) found.put(new JSONObject().put("MAC", mac.replaceAll("(..)(?!$)", "$1:")).put("IP", "127.0.0.1"));
                    callback.a(0, found);
                } catch (JSONException e) {
                    callback.b(-1, e.getMessage());
                }
            }
        };
        handler.postDelayed(pending, 500);
    }

    public void a(c callback) {
        handler.removeCallbacks(pending);
        pending = null;
        callback.a(0, "mdns stopped");
    }
}
