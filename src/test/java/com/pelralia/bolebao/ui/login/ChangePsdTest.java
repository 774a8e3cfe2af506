/*
 * Signs in through the sign-in screen, then changes the password from the drawer. It first checks
 * that a wrong old password is refused and leaves the password as it was. It then checks what a
 * successful change clears: the session, the saved password, the device cache and the TCP session
 * on the server. signsIn asks the server directly whether a phone and password are accepted,
 * independent of the app's state.
 */
package com.pelralia.bolebao.ui.login;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.started;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.login.LoginJobs.PWD;
import static com.pelralia.bolebao.ui.login.LoginJobs.dialog;
import static com.pelralia.bolebao.ui.login.LoginJobs.signsIn;
import static com.pelralia.bolebao.ui.login.LoginJobs.tcp;
import static com.pelralia.bolebao.ui.login.LoginJobs.type;
import static org.junit.Assert.*;

import android.content.Context;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change the password from the drawer, which signs out and returns to sign in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePsdTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aChangedPasswordSignsOutAndOnlyTheNewOneSignsIn() throws Exception {
        String phone = TestSupport.account(null, PWD);
        // Disconnecting first means the session count for this phone starts at zero, so the wait
        // below sees exactly this sign-in's link.
        TcpManager.getInstance().disconnect();
        MainActivity main = LoginJobs.signIn(phone, PWD);
        assertTrue(waitUntil(() -> tcp(phone).length() == 1, 5));
        // An empty DeviceInfo is added only so that the later isEmpty check proves the cache was
        // cleared.
        DeviceManager.getInstance().addDevice(new DeviceInfo());
        main.findViewById(R.id.menu_change_psd).performClick();
        ChangePsdActivity change = next(main, ChangePsdActivity.class);

        type(change, R.id.old_password, "wrong9");
        type(change, R.id.new_password, "new456");
        type(change, R.id.confirm_password, "new456");
        change.findViewById(R.id.bt_change_confiormChange).performClick();
        // dialog() reads the message and closes the dialog, leaving the form ready for the next
        // try.
        assertEquals(app.getString(R.string.old_pwd_err), dialog());
        assertTrue(signsIn(phone, PWD));

        // Only the old password changes; the new and confirm fields still hold "new456".
        type(change, R.id.old_password, PWD);
        change.findViewById(R.id.bt_change_confiormChange).performClick();
        SignupOrFindPwd3Activity done = next(change, SignupOrFindPwd3Activity.class);
        assertNull(SessionManager.getInstance().getSerialNumber());
        assertNull(PreferenceUtils.getLoginPassword(app));
        assertTrue(DeviceManager.getInstance().getDevices().isEmpty());
        // The change also closes the TCP session on the server side.
        assertTrue(waitUntil(() -> tcp(phone).length() == 0, 5));
        done.findViewById(R.id.login2).performClick();
        started(done, LoginActivity.class);
        assertTrue(signsIn(phone, "new456"));
        assertFalse(signsIn(phone, PWD));
    }
}
