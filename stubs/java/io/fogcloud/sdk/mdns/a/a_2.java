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
 * the start it finds the simulated module (MAC from the system property standin.module.mac, given
 * as "C8:93:46:…", on the stand-in's loopback address) and reports it on the main thread.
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
                String mac = System.getProperty("standin.module.mac", "C89346A1B2C3");
                try {
                    JSONObject device = new JSONObject();
                    device.put("MAC", mac.replaceAll("(..)(?!$)", "$1:"));
                    device.put("IP", "127.0.0.1");
                    callback.a(0, new JSONArray().put(device));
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
