package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.stub;

import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.db.DBHelper;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.storage.PreferenceStorage;

import org.robolectric.RuntimeEnvironment;

/** A fresh signed-up account for the old-version tests, signed in as the old LoginActivity leaves it. */
final class OldSignedInSupport {
    private OldSignedInSupport() {
    }

    /**
     * Signs up a phone at the stand-in (a fresh one; with SNs one kept for the first SN, so that a rerun against
     * a stand-in still running finds the SN bound to it), binds the SNs, and stores what the old sign-in stores.
     */
    static String signedIn(String... sns) throws Exception {
        String phone = TestSupport.account(sns.length == 0 ? null : "1371000000" + sns[0].substring(9), "123456");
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
}
