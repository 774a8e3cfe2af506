/*
 * Walks the sign-in screens against the test server: sign-up with an SMS code, sign-in by hand and
 * by stored credentials, and password reset. Each screen is checked for its refusal of empty input
 * and of a wrong code or password before the good input is given. After sign-in the next screen
 * depends on how many devices the account has: none leads to the add-device screen, two lead to
 * the main list, and one leads straight to that device's control screen. The one-device case
 * deletes a binding from the shared owner account, so a finally block binds both SNs again.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.freshPhone;
import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.smsCode;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.act.OldOwnerSupport.OWNER;
import static com.pelralia.bolebao.act.OldOwnerSupport.PW;
import static com.pelralia.bolebao.act.OldOwnerSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.db.DeviceDao;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.storage.PreferenceStorage;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sign up, sign in (by hand and by itself), forgotten password; the route by the number of devices. */
@RunWith(RobolectricTestRunner.class)
public class OldSignInTest {

    /**
     * The latest alert dialog's message as a string; String.valueOf turns a missing message into
     * "null" instead of throwing.
     */
    private static String dialogText() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Waits until the latest toast is exactly text; if it never is, the failure message shows
     * which toast was there instead.
     */
    private static void toast(String text) {
        assertTrue("toast " + text + " but " + ShadowToast.getTextOfLatestToast(),
                waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10));
    }

    @Test
    public void signUpThenSignedInToAddDevice() throws Exception {
        TestSupport.server();
        // A fresh phone makes sign-up a new account on every run.
        String phone = freshPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login_sign_up).performClick();
        SignupActivity signup = next(login, SignupActivity.class);
        signup.findViewById(R.id.bt_signup).performClick();
        // With the phone field empty, sign-up is refused in a dialog before anything is sent.
        assertEquals(signup.getString(R.string.tip_no_phone), dialogText());
        type(signup, R.id.et_signup_phoneNum, phone);
        signup.findViewById(R.id.bt_signup_getcode).performClick();
        // smsCode is polled until the server has sent a code; an exception counts as "not yet".
        assertTrue(waitUntil(() -> { try { return smsCode(phone) != null; } catch (Exception e) { return false; } }, 10));
        type(signup, R.id.et_signup_password, PW);
        type(signup, R.id.et_signup_confirm_password, PW);
        // The wrong code is whichever of two fixed codes differs from the real one: if the real
        // code is 000000, 111111 is typed, so the code is wrong in every case.
        type(signup, R.id.et_signup_putcode, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        signup.findViewById(R.id.bt_signup).performClick();
        toast("验证码错误");
        // another code can be asked for at once
        assertEquals(signup.getString(R.string.reget_message_code), OldOwnerSupport.text(signup.getWindow().getDecorView(), R.id.bt_signup_getcode));
        type(signup, R.id.et_signup_putcode, smsCode(phone));
        signup.findViewById(R.id.bt_signup).performClick();
        // Sign-up needs a server round trip, so the success dialog is given up to 15.
        assertTrue(waitUntil(() -> signup.getString(R.string.tip_signup_success).equals(dialogText()), 15));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(signup::isFinishing, 1));
        // Handing the sign-up result to the login screen makes it sign in; a new account has no
        // devices, so it goes to the add-device screen.
        OldOwnerSupport.result(login, signup);
        next(login, AddDeciceActivity.class);
        assertEquals(phone, new PreferenceStorage(login).getUsername());
    }

    @Test
    public void signInRoutesByTheNumberOfDevices() throws Exception {
        OldOwnerSupport.owner();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login).performClick();
        // An empty username is refused in a dialog, just as an empty phone is at sign-up.
        assertEquals(login.getString(R.string.tip_no_username), dialogText());
        type(login, R.id.et_longin_phoneNum, OWNER);
        type(login, R.id.et_longin_pwd, "wrong-password");
        login.findViewById(R.id.bt_login).performClick();
        toast(login.getString(R.string.tip_login_fail));
        type(login, R.id.et_longin_pwd, PW);
        login.findViewById(R.id.bt_login).performClick();
        // With two bound devices, sign-in leads to the main list, and DeviceHolder holds both SNs
        // in the order asserted.
        next(login, MainActivity.class);
        assertEquals(Arrays.asList("BLB0000006", "BLB0000007"), DeviceHolder.getInstance().getSncodeList());
        // the sign-in's sync keeps them in the local table: found there by SN, and marked deleted together
        DeviceDao dao = new DeviceDao();
        assertEquals("BLB0000007", dao.getBySncode("BLB0000007").getMac());
        // Marking every valid row as deleted must leave no valid row.
        dao.markDeleted(dao.getValidList());
        assertTrue(dao.getValidList().isEmpty());

        // from the old start, signed in by itself: with one device straight to its control screen
        OldOwnerSupport.api("device/delete", OWNER, "sncode", "BLB0000007");
        OldOwnerSupport.stored(OWNER);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advancing the clock by 3 s lets the splash screen's delayed move to the login screen
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            LoginActivity auto = next(splash, LoginActivity.class);
            DeviceControlActivity control = next(auto, DeviceControlActivity.class);
            // The control screen opens on index 0, the only device left.
            assertEquals(0, control.getIntent().getIntExtra("deviceindex", -1));
            assertEquals(Arrays.asList("BLB0000006"), DeviceHolder.getInstance().getSncodeList());
        } finally {
            // Binding both SNs again even on failure keeps the owner at two devices for other
            // tests and for reruns.
            OldOwnerSupport.owner();
        }
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        // A fresh account with no devices, so a successful sign-in at the end leads to the
        // add-device screen.
        String phone = OldOwnerSupport.account(freshPhone());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_forget_password).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_forget_phoneNum, phone);
        forget.findViewById(R.id.bt_forget_getcode).performClick();
        // the reply leaves the screen free; its tip comes 5 s later
        assertTrue(waitUntil(() -> !ReflectionHelpers.<ProgressDialog>getField(forget, "signupDialog").isShowing(), 10));
        // Right after the progress dialog closes, the success tip has not been shown yet.
        assertNotEquals(forget.getString(R.string.tip_getcode_success), ShadowToast.getTextOfLatestToast());
        // Moving the clock forward 5 s releases the delayed tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(forget.getString(R.string.tip_getcode_success), ShadowToast.getTextOfLatestToast());
        String code = smsCode(phone);
        // The same rule as at sign-up: whichever of the two fixed codes is not the real one.
        type(forget, R.id.et_forget_putcode, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.bt_next).performClick();
        toast("验证码错误");
        type(forget, R.id.et_forget_putcode, code);
        forget.findViewById(R.id.bt_next).performClick();
        FindPasswordActivity find = next(forget, FindPasswordActivity.class);
        type(find, R.id.et_findpassword_password, "new-secret");
        type(find, R.id.et_findpassword_confirm_password, "new-secret");
        find.findViewById(R.id.bt_findpassword_confirm).performClick();
        // A successful reset returns to a new login screen, where only the new password is typed.
        LoginActivity again = next(find, LoginActivity.class);
        type(again, R.id.et_longin_phoneNum, phone);
        type(again, R.id.et_longin_pwd, "new-secret");
        again.findViewById(R.id.bt_login).performClick();
        next(again, AddDeciceActivity.class);
    }
}
