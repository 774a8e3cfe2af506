/*
 * Drives the device dashboard under Robolectric against the test server. Each test signs in a
 * fresh account through DeviceJobs, sets unit state with stub calls, then builds activities and
 * polls their views. The live-update test opens the TcpManager link with the session's account, so
 * later server-side changes reach both DeviceActivity and the DeviceManager cache. Other tests
 * cover the filter dialog's links to the mall and the course screen, the mapping from fault codes
 * to AlarmType, and filter lives pushed into DeviceManager by device id. State held in the shared
 * instances is reset in free after every test.
 */
package com.pelralia.bolebao.ui.device;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.device.DeviceJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.data.DeviceAttribute;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.ui.CourseActivity;
import com.pelralia.bolebao.ui.DeviceActivity;
import com.pelralia.bolebao.ui.DeviceActivity.AlarmType;
import com.pelralia.bolebao.ui.LebaoMallActivity;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.message.MsgCenterActivity;
import com.pelralia.bolebao.view.DeviceFilterDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device dashboard (BLB0000001-2). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Runs after each test so that the TCP link and the units bound through TestSupport.bind
     * cannot carry over into the next test, which would start from a shared TcpManager and server
     * state.
     */
    @After
    public void free() throws Exception {
        TcpManager.getInstance().disconnect();
        TestSupport.unbindAll();
    }

    /**
     * Finds the view under root and reads its text; a view that is not a TextView throws
     * ClassCastException, and a missing id gives null and so a NullPointerException on getText.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the unit from the home list as a user would. It then changes the unit on the server
     * and expects the screen and the cache to follow through the TCP link, with no refresh.
     */
    @Test
    public void showsDetailsAndLiveUpdates() throws Exception {
        String phone = DeviceJobs.signedIn(true);
        TestSupport.bind(phone, "BLB0000001", "C89346000001", "客厅");
        stub("/stub/device", "sncode", "BLB0000001", "online", "1", "faultCode", "0", "waterTDS", "180", "drinkwaterTDS", "9",
                "perDWValue", "2.5", "allDWValue", "300.5");
        // The link is up before any screen is built, so the later server change has a way to be
        // pushed.
        TcpManager.getInstance().connectIfConfigured(); // with the session's account, as sign-up leaves it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // One row is expected because this account has only BLB0000001 bound; waitUntil polls for
        // up to 5 seconds.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 1, 5));
        // A new row view is taken from the adapter and its container is clicked. The intent it
        // records is then replayed to build DeviceActivity, so that activity gets whatever extras
        // the list put in.
        list.getAdapter().getView(0, null, list).findViewById(R.id.container).performClick();
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = device.getWindow().getDecorView();
        RecyclerView filters = (RecyclerView) device.findViewById(R.id.filter_list);
        // until is used instead of waitUntil so that posted and delayed main-looper work runs.
        // Four filter rows plus the drinking TDS value "9" mark the first load as complete.
        assertTrue(until(() -> filters.getChildCount() == 4 && "9".equals(text(screen, R.id.water_volume)), 8));
        assertEquals("180", text(screen, R.id.water_volume2));
        // Volumes get an "L" suffix. "2.5" shows as "2.5L", and after the push "304" shows as
        // "304.0L".
        assertEquals("2.5L", text(screen, R.id.daily_water));
        assertEquals("300.5L", text(screen, R.id.total_water));
        // The filter row at index 2 is the RO membrane; the life checked later at attributes index
        // 2 belongs to the same filter.
        assertEquals("RO反渗透膜", text(filters.getChildAt(2), R.id.filter_name));
        // With faultCode 0 the alarm type view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, device.findViewById(R.id.alarm_type).getVisibility());

        // the back office changes the unit; the TCP link brings it to the screen (by the module MAC)
        stub("/stub/device", "sncode", "BLB0000001", "waterTDS", "260", "drinkwaterTDS", "15", "perDWValue", "3.5",
                "allDWValue", "304", "faultCode", "4", "PPLife", "8", "RoLife", "35", "online", "0");
        // Waiting on both the new drinking TDS and the offline label means the whole push,
        // including online "0", has been applied before the other fields are checked.
        assertTrue(until(() -> "15".equals(text(screen, R.id.water_volume)) && "离线".equals(text(screen, R.id.device_online)), 8));
        assertEquals("260", text(screen, R.id.water_volume2));
        assertEquals("3.5L", text(screen, R.id.daily_water));
        // "304" comes back as "304.0L", so the total is parsed as a number and printed as a
        // decimal rather than copied as text.
        assertEquals("304.0L", text(screen, R.id.total_water));
        // faultCode 4 makes the alarm type view visible.
        assertEquals(View.VISIBLE, device.findViewById(R.id.alarm_type).getVisibility());
        // After the pushed lives (PPLife 8, RoLife 35), the first filter row shows its own alarm
        // marker.
        assertEquals(View.VISIBLE, filters.getChildAt(0).findViewById(R.id.alarm).getVisibility());
        // The cache is searched by mac using the serial "BLB0000001", the same value the list and
        // TCP push resolve to.
        DeviceInfo cached = DeviceManager.getInstance().findDeviceByMac("BLB0000001");
        // RoLife 35 lands on the attribute at index 2, the RO membrane row shown above.
        assertEquals(35, cached.attributes.get(2).life);
        assertEquals(4, cached.signalLevel);
        device.findViewById(R.id.menu_msg_center).performClick(); // the drawer's entries have their own listener
        // The message center intent is only checked as the next started activity; it is not built.
        assertEquals(MsgCenterActivity.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens DeviceActivity directly with snCode and mac extras instead of going through the home
     * list.
     */
    @Test
    public void filterDialogLeadsToShopAndCourse() throws Exception {
        String phone = DeviceJobs.signedIn(true);
        TestSupport.bind(phone, "BLB0000002", "C89346000002", "厨房");
        // Only UFLife is set, to 40. The dialog for the filter at index 2 later shows it as "40%".
        stub("/stub/device", "sncode", "BLB0000002", "UFLife", "40");
        Intent open = new Intent().putExtra("snCode", "BLB0000002").putExtra("mac", "C89346000002");
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, open).setup().get();
        RecyclerView filters = (RecyclerView) device.findViewById(R.id.filter_list);
        // This unit lists five filters against four for BLB0000001, so the row count depends on
        // the unit.
        assertTrue(until(() -> filters.getChildCount() == 5, 8));
        // the dialog opens once the filter list has come (before, a tap only says so)
        assertTrue(waitUntil(() -> {
            // The tap is repeated on every poll, so the loop ends on the first tap that yields a
            // DeviceFilterDialog, or fails after 5 seconds.
            filters.getChildAt(2).findViewById(R.id.progress_bar).performClick();
            return ShadowDialog.getLatestDialog() instanceof DeviceFilterDialog;
        }, 5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("超滤膜", text(dialog.getWindow().getDecorView(), R.id.filter_name));
        assertEquals("40%", text(dialog.getWindow().getDecorView(), R.id.progress_number));
        assertEquals("216天", text(dialog.getWindow().getDecorView(), R.id.rest_day));
        // Buying starts an activity whose "url" extra is the mall page for the UF filter.
        dialog.findViewById(R.id.buy_filter).performClick();
        Intent buy = shadowOf(device).getNextStartedActivity();
        assertEquals("https://mall.example/filter/UF", buy.getStringExtra("url"));
        // The mall screen first loads HTML data that contains the signed-in phone. Only after
        // onPageFinished does it go to the url extra.
        LebaoMallActivity mall = Robolectric.buildActivity(LebaoMallActivity.class, buy).setup().get();
        WebView web = (WebView) mall.findViewById(R.id.web_view_mall);
        assertTrue(waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(phone));
        // onPageFinished is called by hand because the WebView here runs no page callbacks; this
        // call is what moves the mall to the filter page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://mall.example/");
        assertEquals("https://mall.example/filter/UF", shadowOf(web).getLastLoadedUrl());

        // The dialog opens again on the first tap, with no polling, because the filter list is
        // already loaded.
        filters.getChildAt(2).findViewById(R.id.progress_bar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change_filter_course).performClick();
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, shadowOf(device).getNextStartedActivity()).setup().get();
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) course.findViewById(R.id.image_course);
        // The course image loads asynchronously; until keeps the looper running until the view
        // reports it holds an image.
        assertTrue(until(image::hasImage, 8));
    }

    @Test
    public void faultCodeDecoding() {
        int[] codes = {0, 0x01, 0x02, 0x04, 0x10, 0x100, 0x200, 0x400, 0x800, 0x201, 0x402, 0x600, 0x1000};
        // The two arrays are read pair by pair. 0x201 expects LEAK like 0x01, 0x402 expects
        // COMBINATION10 like 0x400, and 0x600 expects COMBINATION9 like 0x200, so each mixed code
        // resolves to a single type. 0x10 and 0x100 both give LIFE_ALARM, and 0x1000 gives OTHER.
        AlarmType[] types = {AlarmType.NO_ALARM, AlarmType.LEAK, AlarmType.TIMEOUT, AlarmType.NO_WATER, AlarmType.LIFE_ALARM,
                AlarmType.LIFE_ALARM, AlarmType.COMBINATION9, AlarmType.COMBINATION10, AlarmType.COMBINATION11, AlarmType.LEAK,
                AlarmType.COMBINATION10, AlarmType.COMBINATION9, AlarmType.OTHER};
        // The code in hex is the failure message, so a mismatch names the code at fault.
        for (int i = 0; i < codes.length; i++) assertEquals("0x" + Integer.toHexString(codes[i]), types[i], DeviceActivity.alarmFromCode(codes[i]));
    }

    @Test
    public void lifePushesReachTheServersFilters() throws Exception {
        String phone = DeviceJobs.signedIn(true);
        for (String sn : new String[]{"BLB0000001", "BLB0000002"}) {
            DeviceInfo unit = new DeviceInfo();
            unit.mac = sn;
            // The device id is "C89346" plus the serial from index 4 on, e.g. "BLB0000001" →
            // "C89346000001".
            unit.deviceId = "C89346" + sn.substring(4);
            // The server's JSON reply is turned back into text and parsed by the app's own parser,
            // so the attributes carry the server's filter names.
            unit.attributes = ResponseParser.parseFilterListResponse(stub("/api/device/filter", "sncode", sn,
                    "username", phone, "password", DeviceJobs.PWD).toString()).services;
            DeviceManager.getInstance().addDevice(unit);
            Map<String, Integer> lives = new HashMap<>();
            String[] keys = {"C1Life", "C2Life", "PPLife", "RoLife", "UFLife", "NFLife"};
            // The lives run from 11 to 16, one per key (C1Life 11 … NFLife 16), so every filter
            // expects a distinct value.
            for (int k = 0; k < keys.length; k++) lives.put(keys[k], 11 + k);
            // The id is passed in lower case while unit.deviceId is upper case, and the update
            // must still reach this unit.
            DeviceManager.getInstance().updateAttributes(unit.deviceId.toLowerCase(), lives);
            for (DeviceAttribute filter : unit.attributes) {
                // Every filterName must be one of the six keys: any other name gets null from
                // lives.get, and unboxing it throws.
                assertEquals(filter.filterName, (int) lives.get(filter.filterName), filter.life);
            }
        }
        // This id matches neither unit, so the first unit's mode must stay 0.
        DeviceManager.getInstance().updateLevels("C89346FFFFFF", 1, 2);
        assertEquals(0, DeviceManager.getInstance().findDeviceByMac("BLB0000001").mode);
    }
}
