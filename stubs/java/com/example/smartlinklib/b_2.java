package com.example.smartlinklib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Stand-in for the HF SmartLink SDK (not served) under its obfuscated names: b_2 =
 * SmartLinkManipulator (a() getInstence, a(ssid, pwd, ctx) setConnection, a(callback)
 * Startconnection, b() StopConnection); b_2.a_2 = ConnectCallBack (a(module) onConnect,
 * b() onConnectOk, c() onConnectTimeOut). Started with an SSID, the simulated module (the unit the
 * user last named to the stand-in cloud, with the MAC the cloud records for it, on the stand-in's
 * loopback address) answers on the main thread about 500 ms later; without either the search times out.
 */
public class b_2 {

    public interface a_2 {
        void a(com.example.smartlinklib.a_2 module);

        void b();

        void c();
    }

    private static b_2 instance;
    private String ssid;
    private Handler handler;
    private Runnable pending;

    public static b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(String ssid, String password, Context context) throws SocketException, UnknownHostException {
        this.ssid = ssid;
    }

    public void a(final a_2 callback) {
        b();
        final boolean found = !TextUtils.isEmpty(ssid);
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                String mac = found ? moduleMac() : null;
                if (mac != null) {
                    callback.a(module(mac, "127.0.0.1"));
                } else {
                    callback.c();
                }
            }
        };
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(pending, 500);
    }

    public void b() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    protected com.example.smartlinklib.a_2 module(String mac, String ip) {
        return new com.example.smartlinklib.a_2(mac, ip);
    }

    /**
     * The module in range: the stand-in cloud's record for the unit the user last named (GET /stub/module), else
     * null. The other provisioning stand-ins (easy.joine, fogcloud) ask here too.
     */
    public static String moduleMac() {
        try (java.io.InputStream in = new java.net.URL("http://api.server.example/stub/module").openStream()) {
            return new org.json.JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString("mac", null);
        } catch (Exception e) {
            return null;
        }
    }
}
