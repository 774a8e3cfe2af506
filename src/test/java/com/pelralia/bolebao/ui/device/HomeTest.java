/*
 * Tests the home device list in MainActivity for a fresh account with two bound units: BLB0000001
 * with faultCode 0, and BLB0000002 offline with faultCode 4. twoDevices builds the activity and
 * waits for both rows before each test, and free unbinds them afterwards. Rows come from the
 * adapter as new views, so each read shows the adapter's current data. Where a change must
 * persist, the tests check the server's device list through DeviceJobs.list as well as the screen.
 */
package com.pelralia.bolebao.ui.device;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.addDevice.EditDeviceActivity;
import com.tencent.android.tpush.XGPushManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home device list (uses BLB0000001-2). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private String phone;
    private MainActivity main;
    private ListView list;

    @Before
    public void twoDevices() throws Exception {
        phone = DeviceJobs.signedIn(true);
        TestSupport.bind(phone, "BLB0000001", "C89346000001", "客厅");
        TestSupport.bind(phone, "BLB0000002", "C89346000002", "厨房");
        // Unit state is set on the server before MainActivity exists, so the very first load shows
        // it.
        stub("/stub/device", "sncode", "BLB0000001", "faultCode", "0");
        stub("/stub/device", "sncode", "BLB0000002", "faultCode", "4", "online", "0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(android.R.id.list);
        // Setup itself fails unless both rows appear within 5 seconds.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 2, 5));
    }

    @After
    public void free() throws Exception {
        TestSupport.unbindAll();
    }

    /**
     * Builds a new row view from the adapter instead of reading a laid-out child of the ListView.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsDevicesAndRefreshesOnPull() throws Exception {
        View second = row(1);
        assertEquals("厨房", text(second, R.id.device_name));
        assertEquals("离线", text(second, R.id.device_online));
        // faultCode 4 on the second unit shows the AlarmCodeType_nowater_text string and makes the
        // status image visible.
        assertEquals(main.getString(R.string.AlarmCodeType_nowater_text), text(second, R.id.device_status));
        assertEquals(View.VISIBLE, second.findViewById(R.id.device_status_img).getVisibility());
        // The picture URL is kept in the image view's tag, so it can be checked without any image
        // loading.
        assertEquals("http://files.example/UploadedFile/device_uf.png", second.findViewById(R.id.devicePic).getTag());
        assertEquals("在线", text(row(0), R.id.device_online));
        // Loading home registered the signed-in phone as the push account.
        assertEquals(phone, XGPushManager.account(main));

        // The rename is made on the server, not in the app, so only a reload can bring it to the
        // list.
        stub("/api/device/edit", "username", phone, "password", DeviceJobs.PWD, "sncode", "BLB0000001", "devicename", "客厅净水");
        ((PullToRefreshListView) main.findViewById(R.id.device_list)).setRefreshing(true);
        assertTrue(waitUntil(() -> "客厅净水".equals(text(row(0), R.id.device_name)), 5));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        row(1).findViewById(R.id.device_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_negative).performClick();
        // A condition that is never true makes this a fixed one-second wait, giving a cancelled
        // delete time to show if it ran anyway.
        waitUntil(() -> false, 1);
        assertEquals(2, list.getAdapter().getCount());
        row(1).findViewById(R.id.device_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_positive).performClick();
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 1, 5));
        assertEquals("客厅", text(row(0), R.id.device_name));
        // The confirmed delete also removed the unit from the server's list.
        assertFalse(DeviceJobs.list(phone).contains("BLB0000002"));
    }

    @Test
    public void renameOnEditScreen() throws Exception {
        row(0).findViewById(R.id.device_edit).performClick();
        // The intent recorded by the edit button is replayed so the editor gets its extras.
        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.device_name)).setText("净水器一号");
        edit.findViewById(R.id.bt_save).performClick();
        // Saving finishes the editor. The next checks confirm the server kept the name and home
        // shows it without a pull.
        assertTrue(waitUntil(edit::isFinishing, 5));
        assertTrue(DeviceJobs.list(phone).contains("净水器一号"));
        assertEquals("净水器一号", text(row(0), R.id.device_name));
    }

    @Test
    public void menuOpensAndClosesTheDrawer() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The same menu click first opens and then closes the drawer.
        for (boolean open : new boolean[]{true, false}) {
            main.findViewById(R.id.iv_menu).performClick();
            // Each step advances the looper 20 ms and lets the drawer compute its scroll; 50 steps
            // come to one second.
            for (int i = 0; i < 50; i++) { // the frames that slide the menu
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                drawer.computeScroll();
            }
            assertEquals(open, drawer.isDrawerOpen(main.findViewById(R.id.drawer_menu)));
        }
    }

    @Test
    public void backTwiceLeavesAndSignsOut() {
        // The first back press only shows the press_more_logout toast and keeps home open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_more_logout), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press finishes home, clears the session serial number and unregisters the
        // push account.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(SessionManager.getInstance().getSerialNumber());
        assertNull(XGPushManager.account(main));
    }
}
