package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.smsCode;
import static com.pelralia.bolebao.TestSupport.stub;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.db.DBHelper;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.TestUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 10's old-version tests: a fresh signed-up account, signed in as the old LoginActivity leaves it. */
final class Old10Support {
    private Old10Support() {
    }

    /**
     * Signs up a phone at the stand-in (a fresh one; with SNs one kept for the first SN, so that a rerun against
     * a stand-in still running finds the SN bound to it), binds the SNs, and stores what the old sign-in stores.
     */
    static String signedIn(String... sns) throws Exception {
        TestSupport.server();
        String phone = sns.length == 0 ? TestSupport.freshPhone() : "1371000000" + sns[0].substring(9);
        if (stub("/api/account/signup/get/smscode", "username", phone).optBoolean("success")) stub("/api/account/signup", "username", phone, "messagecode", smsCode(phone), "password", TestUtils.md5("123456"));
        PreferenceStorage ps = new PreferenceStorage(RuntimeEnvironment.getApplication());
        ps.setUsername(phone);
        ps.setPassword("123456");
        DeviceHolder.getInstance().getNameList().clear();
        DeviceHolder.getInstance().getSncodeList().clear();
        for (String sn : sns) {
            stub("/api/device/edit", "username", phone, "password", ps.getPassword(), "sncode", sn, "macaddress", "C89346A1B2" + sn.substring(8), "devicename", "净水器" + sn.substring(8));
            DeviceHolder.getInstance().getNameList().add("净水器" + sn.substring(8));
            DeviceHolder.getInstance().getSncodeList().add(sn);
        }
        // the old DAOs keep one connection per process; a new test has a new application
        DBHelper.getInstance().closeDB();
        return phone;
    }

    /** Starts the activity that the given one started last (as the system would). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + i);
        }
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** Clicks the row at position as the list would. */
    static void clickRow(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        lv.performItemClick(row, position, position);
    }
}
