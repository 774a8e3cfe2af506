package com.pelralia.bolebao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.pelralia.bolebao.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/** Shared by the job tests: the stand-in server, its operator endpoints, and running the main looper. */
public final class TestSupport {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private TestSupport() {
    }

    public static void server() {
        StandInServer.startOnce();
    }

    /** A phone number no other test has used in this JVM. */
    public static String freshPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Runs the main looper (Volley and the TCP link deliver on it) until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    public static void idle(double seconds) {
        waitUntil(() -> false, seconds);
    }

    /** Calls an operator endpoint of the stand-in (/stub/...): GET without pairs, else a POSTed form. */
    public static JSONObject stub(String path, String... pairs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        if (pairs.length > 0) {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            return new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The phone's own state: an SD card with free space, a browser for http(s) links, the apps that the share
     * platforms use (WeChat, QQ, Weibo), and the home Wi-Fi.
     */
    public static void phoneState() {
        onWifi("HomeNet");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Takes a receiver that the manifest declares out of the app, as when the version it belongs to is not installed:
     * both versions share this package, so each push would reach both versions' receivers.
     */
    public static void withoutReceiver(Class<?> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver)) app.unregisterReceiver(w.broadcastReceiver);
        }
    }

    /** The phone is on this Wi-Fi network (the device provisioning screens read its name). */
    public static void onWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // kept for receivers registered later
    }

    /** The last SMS code the stand-in sent to this phone. */
    public static String smsCode(String phone) throws Exception {
        return stub("/stub/sms?username=" + phone).getString("code");
    }

    /** Signs the phone (a fresh one when null) up at the stand-in with this password, unless it has an account. */
    public static String account(String phone, String password) throws Exception {
        server();
        if (phone == null) phone = freshPhone();
        if (stub("/api/account/signup/get/smscode", "username", phone).optBoolean("success")) {
            stub("/api/account/signup", "username", phone, "password", Md5Utils.toMd5(password), "messagecode", smsCode(phone));
        }
        return phone;
    }

    private static final List<String[]> BOUND = new ArrayList<>();

    /** Binds a unit to an account (password 123456) as a finished Wi-Fi pairing does; unbindAll undoes it. */
    public static void bind(String phone, String sn, String mac, String name) throws Exception {
        String[] form = {"username", phone, "password", Md5Utils.toMd5("123456"), "sncode", sn, "macaddress", mac, "devicename", name, "wifiname", "HomeNet"};
        if (!stub("/api/device/edit", form).getBoolean("success")) throw new AssertionError("not bound: " + sn);
        bound(phone, sn);
    }

    /** Remembers a binding made by the app, to be undone after the test. */
    public static void bound(String phone, String sn) {
        BOUND.add(new String[]{phone, sn});
    }

    /** Called after each test: unbinds what it bound, so the SNs are free for the next one. */
    public static void unbindAll() throws Exception {
        for (String[] b : BOUND) stub("/api/device/delete", "username", b[0], "password", Md5Utils.toMd5("123456"), "sncode", b[1]);
        BOUND.clear();
    }

    /** Waits (up to 15 s) for the next screen the activity starts and checks its class. */
    public static Intent started(Activity from, Class<?> k) {
        if (shadowOf(from).peekNextStartedActivity() == null) waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 15);
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || i.getComponent() == null || !k.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + k.getSimpleName() + " but " + from.getClass().getSimpleName() + " started " + i);
        }
        return i;
    }

    /** ... and starts it, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> k) {
        return Robolectric.buildActivity(k, started(from, k)).setup().get();
    }

    /** The NumberPicker wheels in a window, in order. */
    public static List<NumberPicker> wheels(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker) found.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), found);
        return found;
    }
}
