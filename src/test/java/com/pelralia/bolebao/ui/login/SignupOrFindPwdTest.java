/*
 * Drives SignupOrFindPwdActivity through its three screens: the phone and code screen, the
 * password screen (SignupOrFindPwd2Activity) and the result screen (SignupOrFindPwd3Activity). The
 * opt_type extra picks the flow. The tests use 1 to sign a new phone up and 2 to reset an existing
 * account's password. askCode opens the first screen with that extra and asks for a code. Each
 * flow test then reads the sent code with smsCode, follows each started screen with next(), and
 * checks the result by signing in with signsIn. The last test only checks that the two terms
 * screens load their pages.
 */
package com.pelralia.bolebao.ui.login;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.smsCode;
import static com.pelralia.bolebao.TestSupport.started;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.login.LoginJobs.PWD;
import static com.pelralia.bolebao.ui.login.LoginJobs.dialog;
import static com.pelralia.bolebao.ui.login.LoginJobs.signsIn;
import static com.pelralia.bolebao.ui.login.LoginJobs.text;
import static com.pelralia.bolebao.ui.login.LoginJobs.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.userInfo.UserInfoActivity;
import com.pelralia.bolebao.util.Md5Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign up and reset a forgotten password (the same three screens), and the terms they link. */
@RunWith(RobolectricTestRunner.class)
public class SignupOrFindPwdTest {
    /**
     * Application context, used to resolve the string resources that the screens' texts are
     * compared against.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Runs before each test, so every flow here reaches the server set up by TestSupport.
        TestSupport.server();
    }

    /** Types the phone and asks for a code, confirming the number as the user does. */
    private static SignupOrFindPwdActivity askCode(String phone, int optType) {
        // opt_type selects the flow: 1 is sign-up and 2 is password reset, as the tests below use
        // it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SignupOrFindPwdActivity.class).putExtra("opt_type", optType);
        SignupOrFindPwdActivity s = Robolectric.buildActivity(SignupOrFindPwdActivity.class, i).setup().get();
        type(s, R.id.regisiter_phone, phone);
        s.findViewById(R.id.send_code).performClick();
        // The send_code click first asks the user to confirm the number. dialog() answers that
        // prompt, so the code request goes out.
        dialog();
        return s;
    }

    @Test
    public void signUpWithTheSmsCodeThenTheProfileOrHome() throws Exception {
        String phone = TestSupport.freshPhone();
        SignupOrFindPwdActivity s = askCode(phone, 1);
        View send = s.findViewById(R.id.send_code);
        // While the countdown runs, the label ends in 秒后重发 and the button cannot be clicked.
        assertTrue(waitUntil(() -> text(s, R.id.send_code).endsWith("秒后重发"), 5));
        assertFalse(send.isClickable());
        // Idling the main looper 60 seconds runs the countdown out. The label then returns to
        // send_captcha and the button is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(app.getString(R.string.send_captcha), text(s, R.id.send_code));
        assertTrue(send.isClickable());

        String code = smsCode(phone);
        // The wrong code is chosen so it can never match the real one: 111111 if the sent code is
        // 000000, otherwise 000000.
        type(s, R.id.validate_code, code.equals("000000") ? "111111" : "000000");
        s.onNext(null);
        assertTrue(waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5));
        // A wrong code keeps the user on the first screen, so no activity has been started.
        assertNull(shadowOf(s).getNextStartedActivity());
        type(s, R.id.validate_code, code);
        s.onNext(null);
        SignupOrFindPwd2Activity p2 = next(s, SignupOrFindPwd2Activity.class);
        type(p2, R.id.signup_password, PWD);
        // A confirmation that differs from PWD makes the sign button show pwd_confirm_err instead
        // of moving on.
        type(p2, R.id.signup_password_confirm, "abc124");
        p2.findViewById(R.id.button_sign).performClick();
        assertEquals(app.getString(R.string.pwd_confirm_err), dialog());
        type(p2, R.id.signup_password_confirm, PWD);
        p2.findViewById(R.id.button_sign).performClick();
        SignupOrFindPwd3Activity p3 = next(p2, SignupOrFindPwd3Activity.class);
        assertEquals(app.getString(R.string.regisiter_success), text(p3, R.id.text1));
        // After sign-up, the session's serial number holds the MD5 of the password, not the
        // password itself.
        assertTrue(signsIn(phone, PWD));
        assertEquals(Md5Utils.toMd5(PWD), SessionManager.getInstance().getSerialNumber());

        // complement opens the profile with opt "home". login goes on to MainActivity.
        p3.findViewById(R.id.complement).performClick();
        assertEquals("home", started(p3, UserInfoActivity.class).getStringExtra("opt"));
        p3.findViewById(R.id.login).performClick();
        started(p3, MainActivity.class);
    }

    @Test
    public void aPhoneAlreadySignedUpIsRefusedWithTheServersMessage() {
        // The server treats this number as already registered. Its message is toasted, and the
        // label stays send_captcha because no countdown starts.
        SignupOrFindPwdActivity s = askCode("13800138000", 1);
        assertTrue(waitUntil(() -> "用户已注册".equals(ShadowToast.getTextOfLatestToast()), 5));
        assertEquals(app.getString(R.string.send_captcha), text(s, R.id.send_code));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = TestSupport.account(null, PWD);
        SignupOrFindPwdActivity s = askCode(phone, 2);
        // With opt_type 2, the same first screen shows the find_password_back title.
        assertEquals(app.getString(R.string.find_password_back), text(s, R.id.title));
        assertTrue(waitUntil(() -> text(s, R.id.send_code).endsWith("秒后重发"), 5));
        // Next with an empty code field shows captcha_empty_err instead of opening the second
        // screen.
        s.onNext(null);
        assertEquals(app.getString(R.string.captcha_empty_err), dialog());
        type(s, R.id.validate_code, smsCode(phone));
        s.onNext(null);
        SignupOrFindPwd2Activity p2 = next(s, SignupOrFindPwd2Activity.class);
        type(p2, R.id.signup_password, "rst789");
        type(p2, R.id.signup_password_confirm, "rst789");
        p2.findViewById(R.id.button_sign).performClick();
        SignupOrFindPwd3Activity p3 = next(p2, SignupOrFindPwd3Activity.class);
        // The reset result is shown in text2, whereas sign-up used text1. login2 leads back to
        // LoginActivity.
        assertEquals(app.getString(R.string.change_password_success), text(p3, R.id.text2));
        p3.findViewById(R.id.login2).performClick();
        started(p3, LoginActivity.class);
        // The new password signs in and the old PWD no longer does.
        assertTrue(signsIn(phone, "rst789"));
        assertFalse(signsIn(phone, PWD));
    }

    @Test
    public void theTermsOpenFromSignUpAndLoadTheirPages() {
        // Built without opt_type: the terms links work the same in either flow.
        SignupOrFindPwdActivity s = Robolectric.buildActivity(SignupOrFindPwdActivity.class).setup().get();
        s.onTermServie(null);
        WebView page = next(s, TermServiceActivity.class).findViewById(R.id.term_privacy);
        assertEquals("https://docs.example/static/weixin/user-english.htm?id=1", shadowOf(page).getLastLoadedUrl());
        s.onTermPrivacy(null);
        page = next(s, TermPrivacyActivity.class).findViewById(R.id.term_privacy);
        assertEquals("https://docs.example/static/weixin/privacy-english.htm?id=1", shadowOf(page).getLastLoadedUrl());
    }
}
