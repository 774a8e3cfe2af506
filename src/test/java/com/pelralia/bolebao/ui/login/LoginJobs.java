package com.pelralia.bolebao.ui.login;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.stub;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.util.Md5Utils;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Accounts, input, dialogs and screen changes shared by the sign-in job tests. */
public final class LoginJobs {
    public static final String PWD = "abc123";

    private LoginJobs() {
    }

    /** Whether the stand-in takes this phone and password now. */
    static boolean signsIn(String phone, String pwd) throws Exception {
        return stub("/api/account/login", "username", phone, "password", Md5Utils.toMd5(pwd)).getBoolean("success");
    }

    /** Signs in on the sign-in screen as the user does and returns the home screen it opens. */
    public static MainActivity signIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, pwd);
        login.findViewById(R.id.bt_login).performClick();
        return next(login, MainActivity.class);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on top, then closes it with its button as the user does. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        String msg = ((TextView) d.findViewById(R.id.ios_msg)).getText().toString();
        d.findViewById(R.id.ios_positive).performClick();
        return msg;
    }

    /** The stand-in's TCP sessions signed in as this phone, each with its subscribed ids and heartbeats. */
    public static JSONArray tcp(String phone) {
        try {
            return stub("/stub/tcp?username=" + phone).getJSONArray("sessions");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
