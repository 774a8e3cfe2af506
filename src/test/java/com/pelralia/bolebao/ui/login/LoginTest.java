/*
 * Tests LoginActivity. A correct sign-in fills SessionManager and the saved phone, opens
 * MainActivity and one TCP session whose heartbeats the server counts; leaving home closes that
 * session. A second test checks the input errors in their order and a password the server refuses.
 * fresh resets the server and drops any link before each test, so session counts start at zero.
 */
package com.pelralia.bolebao.ui.login;

import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.login.LoginJobs.PWD;
import static com.pelralia.bolebao.ui.login.LoginJobs.dialog;
import static com.pelralia.bolebao.ui.login.LoginJobs.tcp;
import static com.pelralia.bolebao.ui.login.LoginJobs.text;
import static com.pelralia.bolebao.ui.login.LoginJobs.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.util.Md5Utils;
import com.pelralia.bolebao.util.PreferenceUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in, the session and the TCP link it opens until the user leaves home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        TestSupport.server();
        TcpManager.getInstance().disconnect();
    }

    @Test
    public void signInKeepsTheSessionOpensHomeAndTheTcpLinkUntilLeavingHome() throws Exception {
        String phone = TestSupport.account(null, PWD);
        MainActivity main = LoginJobs.signIn(phone, PWD);
        assertEquals(phone, SessionManager.getInstance().getDeviceId());
        // The session keeps the MD5 of the password, not the typed text.
        assertEquals(Md5Utils.toMd5(PWD), SessionManager.getInstance().getSerialNumber());
        assertEquals(phone, PreferenceUtils.getLoginPhone(app));
        // F000 taken, then F008 heartbeats answered by F009, again after the interval F009 gives
        assertTrue(waitUntil(() -> tcp(phone).length() == 1 && tcp(phone).optJSONObject(0).optInt("beats") == 1, 5));
        TestSupport.idle(1); // the F009 reaches the app, which then waits the interval
        // Advancing the looper clock by 60 seconds covers the interval, so the second heartbeat
        // comes without waiting real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(waitUntil(() -> tcp(phone).optJSONObject(0).optInt("beats") == 2, 5));

        // leaving home (back twice) closes the link
        main.onBackPressed();
        // The second press leaves home, which ends the TCP session counted on the server.
        main.onBackPressed();
        assertTrue(waitUntil(() -> tcp(phone).length() == 0, 5));
        // the phone stays filled in on the sign-in screen
        assertEquals(phone, text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_phone));
    }

    @Test
    public void emptyOrMalformedInputIsCheckedAndAWrongPasswordRefused() throws Exception {
        String phone = TestSupport.account(null, PWD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in order: empty phone, malformed phone, then empty password. Each
        // dialog() call closes its dialog before the next click.
        type(login, R.id.login_phone, "");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(app.getString(R.string.phone_empty_err), dialog());
        // The real phone with its first digit replaced by 2 must be rejected as malformed before
        // any request is made.
        type(login, R.id.login_phone, "2" + phone.substring(1));
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(app.getString(R.string.phone_wrong_err), dialog());
        type(login, R.id.login_phone, phone);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(app.getString(R.string.pwd_empty_err), dialog());

        type(login, R.id.login_password, "wrong9");
        login.findViewById(R.id.bt_login).performClick();
        // A refusal from the server shows as a toast rather than a dialog, and no activity starts.
        assertTrue(waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
