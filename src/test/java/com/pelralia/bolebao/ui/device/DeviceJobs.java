package com.pelralia.bolebao.ui.device;

import static com.pelralia.bolebao.TestSupport.smsCode;
import static com.pelralia.bolebao.TestSupport.stub;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.util.Md5Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Accounts and bound units (BLB0000001-3) for the device job tests, made through the stand-in's own API. */
final class DeviceJobs {
    static final String PWD = Md5Utils.toMd5("123456");
    private static final List<String[]> BOUND = new ArrayList<>();

    private DeviceJobs() {
    }

    /** A new account (optionally with an address), signed in as LoginActivity leaves the session. */
    static String signedIn(boolean address) throws Exception {
        TestSupport.server();
        String phone = TestSupport.freshPhone();
        stub("/api/account/signup/get/smscode", "username", phone);
        stub("/api/account/signup", "username", phone, "password", PWD, "messagecode", smsCode(phone));
        if (address) stub("/api/account/set", "username", phone, "password", PWD, "address", "科技园1号", "area", "440305");
        SessionManager.getInstance().setDeviceId(phone);
        SessionManager.getInstance().setSerialNumber(PWD);
        DeviceManager.getInstance().clearDevices();
        return phone;
    }

    /** Binds a unit to the account as a finished Wi-Fi pairing does (api/device/edit with the module MAC). */
    static void bind(String phone, String sn, String mac, String name) throws Exception {
        stub("/api/device/edit", "username", phone, "password", PWD, "sncode", sn, "macaddress", mac, "devicename", name, "wifiname", "HomeNet");
        bound(phone, sn);
    }

    /** Remembers a binding made by the app, to be undone after the test. */
    static void bound(String phone, String sn) {
        BOUND.add(new String[]{phone, sn});
    }

    /** Called after each test: unbinds what it bound, so the SNs are free for the next one. */
    static void releaseAll() throws Exception {
        for (String[] b : BOUND) stub("/api/device/delete", "username", b[0], "password", PWD, "sncode", b[1]);
        BOUND.clear();
    }

    static String list(String phone) throws Exception {
        return stub("/api/device/list", "username", phone, "password", PWD).toString();
    }

    /** Like TestSupport.waitUntil, but the looper's clock runs too (delayed tasks, animations). */
    static boolean until(BooleanSupplier condition, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
