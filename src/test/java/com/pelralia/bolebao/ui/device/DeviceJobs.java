package com.pelralia.bolebao.ui.device;

import static com.pelralia.bolebao.TestSupport.stub;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.util.Md5Utils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Accounts for the device job tests (units BLB0000001-3), made through the stand-in's own API. */
final class DeviceJobs {
    static final String PWD = Md5Utils.toMd5("123456");

    private DeviceJobs() {
    }

    /** A new account (optionally with an address), signed in as LoginActivity leaves the session. */
    static String signedIn(boolean address) throws Exception {
        String phone = TestSupport.account(null, "123456");
        if (address) stub("/api/account/set", "username", phone, "password", PWD, "address", "科技园1号", "area", "440305");
        SessionManager.getInstance().setDeviceId(phone);
        SessionManager.getInstance().setSerialNumber(PWD);
        DeviceManager.getInstance().clearDevices();
        return phone;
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
