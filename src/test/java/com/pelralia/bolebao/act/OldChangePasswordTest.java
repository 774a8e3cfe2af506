/*
 * Changes the owner's password from the device list's side menu, first with a wrong old password
 * and then with the right one, signs in again with the new one, and logs out from the side menu.
 * After sign-in the push account must be the owner's phone; after logout it must be unset, the
 * stored password gone, and no new sign-in started. The finally block sets the password back on
 * the server so later tests can sign in with the usual one.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.idle;
import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.act.OldOwnerSupport.OWNER;
import static com.pelralia.bolebao.act.OldOwnerSupport.text;
import static com.pelralia.bolebao.act.OldOwnerSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.TestUtils;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Change the password from the side menu of the device list, sign in with the new one, then log out from the side menu (its push unregistered). */
@RunWith(RobolectricTestRunner.class)
public class OldChangePasswordTest {

    @Test
    public void changePasswordThenLogOut() throws Exception {
        OldOwnerSupport.owner();
        OldOwnerSupport.stored(OWNER);
        try {
            changeThenLogOut();
        } finally {
            // Changes the password from the MD5 of "fresh-secret" back to the usual one, even when
            // the flow stopped part-way.
            stub("/api/account/password/change", "username", OWNER, "old_password", TestUtils.md5("fresh-secret"), "new_password", TestUtils.md5(OldOwnerSupport.PW));
        }
    }

    private static void changeThenLogOut() throws Exception {
        // The stored credentials let the login screen go straight on to the device list.
        MainActivity main = next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        main.findViewById(R.id.menu_change_pwd).performClick();
        ChangePwdActivity change = next(main, ChangePwdActivity.class);
        type(change, R.id.et_change_oldpassword, "not-the-password");
        type(change, R.id.et_change_newpassword, "fresh-secret");
        type(change, R.id.et_change_confirm_newpassword, "fresh-secret");
        change.findViewById(R.id.bt_change_confiormChange).performClick();
        // The wrong old password is reported right after the click, with no wait for a network
        // reply.
        assertEquals(change.getString(R.string.tip_old_password_wrong), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        type(change, R.id.et_change_oldpassword, OldOwnerSupport.PW);
        change.findViewById(R.id.bt_change_confiormChange).performClick();
        // With the right old password the server answers, so the test waits on the main looper for
        // the success dialog.
        assertTrue(waitUntil(() -> change.getString(R.string.tip_change_password_success)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = next(change, LoginActivity.class);
        // Confirming the dialog returns to login with the owner's phone filled in, leaving only
        // the new password to type.
        assertEquals(OWNER, text(login.getWindow().getDecorView(), R.id.et_longin_phoneNum));
        type(login, R.id.et_longin_pwd, "fresh-secret");
        login.findViewById(R.id.bt_login).performClick();
        main = next(login, MainActivity.class);

        assertEquals(OWNER, XGPushManager.account(main));
        main.findViewById(R.id.menu_logout).performClick();
        LoginActivity out = next(main, LoginActivity.class);
        // Logout opens login with reLogin set and clears the stored password.
        assertTrue(out.getIntent().getBooleanExtra("reLogin", false));
        assertNull(new PreferenceStorage(out).getPassword());
        assertNull("push unregistered", XGPushManager.account(out));
        idle(2);
        // Two idle seconds start nothing, so the login screen does not sign in again by itself.
        assertNull("no sign-in by itself after logging out", shadowOf(out).getNextStartedActivity());
    }
}
