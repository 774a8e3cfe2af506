/*
 * Signs the owner in through LoginActivity and checks the main device list. It covers duplicate
 * refreshes, the state text of each row, renaming one purifier through EditDeviceActivity and
 * deleting the other with a confirm dialog. Rows are found by the position of BLB0000006 in
 * DeviceHolder's serial list, not by a fixed index. Server state is read back through
 * OldOwnerSupport.devices after each change. owner() runs before the test and again in the finally
 * block.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.act.OldOwnerSupport.OWNER;
import static com.pelralia.bolebao.act.OldOwnerSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.domain.DeviceHolder;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The device list after sign-in: online and fault state per row, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class OldDeviceListTest {

    @Test
    public void listShowsStateRenamesAndDeletes() throws Exception {
        // The owner's account is set up and stored before LoginActivity starts. The login screen
        // then leads on to MainActivity.
        OldOwnerSupport.owner();
        OldOwnerSupport.stored(OWNER);
        MainActivity main = next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        // The refresh view wraps a plain ListView that uses the android.R.id.list id.
        ListView lv = main.findViewById(R.id.lv_main_refreshlistview).findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10));
        // a second refresh before the first reply still lists each purifier once
        main.refreshDeviceList();
        main.refreshDeviceList();
        // After the replies are processed, the list still holds two rows and not four.
        TestSupport.idle(3);
        assertEquals(2, lv.getAdapter().getCount());
        ListAdapter rows = lv.getAdapter();
        // The serial order is not fixed, so each row is looked up from the index of BLB0000006,
        // and the other unit is 1 - six.
        int six = DeviceHolder.getInstance().getSncodeList().indexOf("BLB0000006"), seven = 1 - six;
        // getView with a null convertView builds fresh row views. Their buttons are clicked
        // directly below.
        View row6 = rows.getView(six, null, lv), row7 = rows.getView(seven, null, lv);
        // The first unit's row shows its name, the online text and the on_working state.
        assertEquals(Arrays.asList("净水器6", "在线", main.getString(R.string.on_working)),
                Arrays.asList(text(row6, R.id.tv_device_nameof), text(row6, R.id.tv_device_wifistatus_link), text(row6, R.id.tv_device_online)));
        // The second unit's row shows the offline text and the out-of-water alarm.
        assertEquals(Arrays.asList("不在线", main.getString(R.string.out_of_water_alarm)),
                Arrays.asList(text(row7, R.id.tv_device_wifistatus_link), text(row7, R.id.tv_device_online)));

        try {
            row6.findViewById(R.id.iv_device_set).performClick();
            EditDeviceActivity edit = next(main, EditDeviceActivity.class);
            assertEquals("BLB0000006", text(edit.getWindow().getDecorView(), R.id.tv_eddc_mark));
            // An empty name is refused with the tip_no_infomation dialog, and the screen stays
            // open.
            OldOwnerSupport.type(edit, R.id.et_edce_name, "");
            edit.findViewById(R.id.bt_save).performClick();
            assertEquals(edit.getString(R.string.tip_no_infomation), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            OldOwnerSupport.type(edit, R.id.et_edce_name, "厨房净水器");
            edit.findViewById(R.id.bt_save).performClick();
            assertTrue(waitUntil(edit::isFinishing, 10));
            // A successful rename toasts the tip_change_password_success string.
            assertEquals(edit.getString(R.string.tip_change_password_success), ShadowToast.getTextOfLatestToast());
            // devices(OWNER) is indexed with the same six, so its order is taken to match
            // DeviceHolder's list.
            assertEquals("厨房净水器", OldOwnerSupport.devices(OWNER).getJSONObject(six).getString("devicename"));

            // Deleting the second unit asks for confirmation. The positive button carries it out.
            row7.findViewById(R.id.iv_main_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitUntil(() -> lv.getAdapter().getCount() == 1, 10));
            // The local serial list and the server both keep only BLB0000006 afterwards.
            assertEquals(Arrays.asList("BLB0000006"), DeviceHolder.getInstance().getSncodeList());
            JSONArray left = OldOwnerSupport.devices(OWNER);
            assertEquals(1, left.length());
            assertEquals("BLB0000006", left.getJSONObject(0).getString("sncode"));
        } finally {
            OldOwnerSupport.owner();
        }
    }
}
