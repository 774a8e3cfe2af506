package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Tencent XG push service (not served): while it runs, a background thread asks
 * the stand-in server every few seconds for the messages queued for the registered account
 * (GET /stub/push/fetch?account=…) and broadcasts each to the app's package with action
 * standin.push.PUSH_MESSAGE (the stand-in's own), where XGPushBaseReceiver hands it to onTextMessage.
 */
public class XGPushService extends Service {

    public static final String ACTION_PUSH_MESSAGE = "standin.push.PUSH_MESSAGE";
    private static final String FETCH_URL = "http://api.server.example/stub/push/fetch?account=";
    private static final long POLL_MILLIS = 3000;

    private volatile Thread poller;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "XGPushService");
            poller.setDaemon(true);
            poller.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Thread thread = poller;
        poller = null;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    private void poll() {
        while (poller == Thread.currentThread()) {
            String account = XGPushManager.account(this);
            if (account != null) {
                try {
                    fetch(account);
                } catch (Exception e) {
                    Log.w("XGPushService", "fetch failed: " + e);
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void fetch(String account) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(FETCH_URL + URLEncoder.encode(account, "UTF-8")).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
        } finally {
            conn.disconnect();
        }
        JSONArray list = new JSONObject(body.toString("UTF-8")).optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject msg = list.getJSONObject(i);
            Intent intent = new Intent(ACTION_PUSH_MESSAGE).setPackage(getPackageName());
            intent.putExtra("title", msg.optString("title"));
            intent.putExtra("content", msg.optString("content"));
            intent.putExtra("customContent", msg.optString("customContent"));
            sendBroadcast(intent);
        }
    }
}
