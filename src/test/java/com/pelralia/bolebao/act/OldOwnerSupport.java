package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.db.DBHelper;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.TestUtils;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The old-version tests' accounts at the stand-in, and the owner's purifiers. */
final class OldOwnerSupport {
    static final String PW = "abc123";
    /** Holds BLB0000006 and BLB0000007; fixed, so a rerun against a stand-in still running finds them bound to it. */
    static final String OWNER = "13790000067";

    private OldOwnerSupport() {
    }

    /** Signs the phone up at the stand-in (if new) with password PW; a new test has a new application for the old DAOs. */
    static String account(String phone) throws Exception {
        TestSupport.account(phone, PW);
        DBHelper.getInstance().closeDB();
        return phone;
    }

    /** The owner with both SNs bound (as ConnectDeviceTask binds them), 6 online and 7 offline with a water-shortage fault. */
    static void owner() throws Exception {
        account(OWNER);
        for (String sn : new String[]{"BLB0000006", "BLB0000007"}) api("device/edit", OWNER, "sncode", sn, "macaddress", "C89346A1B20" + sn.charAt(9), "devicename", "净水器" + sn.charAt(9));
        stub("/stub/device", "sncode", "BLB0000006", "online", "1", "faultCode", "0");
        stub("/stub/device", "sncode", "BLB0000007", "online", "0", "faultCode", "4");
    }

    static org.json.JSONObject api(String path, String user, String... pairs) throws Exception {
        String[] all = new String[pairs.length + 4];
        all[0] = "username";
        all[1] = user;
        all[2] = "password";
        all[3] = TestUtils.md5(PW);
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return stub("/api/" + path, all);
    }

    /** The stand-in's device list of the user. */
    static JSONArray devices(String user) throws Exception {
        return api("device/list", user).getJSONArray("list");
    }

    /** What LoginActivity stores on a sign-in, so that it signs in by itself when it opens. */
    static void stored(String phone) {
        PreferenceStorage ps = new PreferenceStorage(RuntimeEnvironment.getApplication());
        ps.setUsername(phone);
        ps.setPassword(PW);
        ps.setisfirstCome(true);
    }

    /** The owner signs in by itself (as stored) and opens the control screen of BLB0000006, one of their two purifiers. */
    static DeviceControlActivity ownerControlOfSix() throws Exception {
        owner();
        stored(OWNER);
        MainActivity main = next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        ListView rows = main.findViewById(R.id.lv_main_refreshlistview).findViewById(android.R.id.list);
        if (!waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10)) throw new AssertionError("list of two not shown");
        int six = DeviceHolder.getInstance().getSncodeList().indexOf("BLB0000006");
        rows.getAdapter().getView(six, null, rows).findViewById(R.id.maincontentLayout).performClick();
        return next(main, DeviceControlActivity.class);
    }

    /** Hands the result the finished activity set back to the one that started it for a result. */
    static void result(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the row at position as the list would. */
    static void clickRow(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        lv.performItemClick(row, position, position);
    }
}
