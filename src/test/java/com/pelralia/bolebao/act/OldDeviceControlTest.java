/*
 * Walks the control screen of the owner's two purifiers. It checks the TDS dial before and after
 * the switch button, the filter dialog, switching to the second unit from the name drop-down, and
 * reconnecting that unit through ConnectDeviceActivity. Expected numbers are read from the
 * device/details request rather than written in. The position of BLB0000006 in DeviceHolder's
 * serial list decides which row is the other unit. OldOwnerSupport.owner() runs in the finally
 * block, so it is called even when an assertion in the reconnect part fails.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.act.OldOwnerSupport.OWNER;
import static com.pelralia.bolebao.act.OldOwnerSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.DeviceHolder;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The control screen of one of two purifiers: dials, filter life and days, switch device, fault alarm, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class OldDeviceControlTest {

    @Test
    public void controlShowsReadingsSwitchesAndReconnects() throws Exception {
        DeviceControlActivity control = OldOwnerSupport.ownerControlOfSix();
        // There are two units, so the index of the other one is 1 - six, which is 0 or 1.
        int six = DeviceHolder.getInstance().getSncodeList().indexOf("BLB0000006");
        View screen = control.getWindow().getDecorView();
        // The unit's details and its first filter supply every expected dial and filter value
        // below.
        JSONObject unit = OldOwnerSupport.api("device/details", OWNER, "sncode", "BLB0000006").getJSONObject("device");
        JSONObject filter = unit.getJSONArray("filterlist").getJSONObject(0);

        // dials: purified TDS first, the tap-water TDS after the switch
        assertTrue(waitUntil(() -> String.valueOf(unit.optInt("drinkwaterTDS")).equals(text(screen, R.id.tv_con_tds)), 10));
        // The Wi-Fi icon shown and the water alarm icon hidden mark this unit as online without a
        // water alarm.
        assertEquals(View.VISIBLE, control.findViewById(R.id.iv_device_wife).getVisibility());
        assertEquals(View.INVISIBLE, control.findViewById(R.id.iv_device_water).getVisibility());
        control.findViewById(R.id.iv_device_switch).performClick();
        // Four seconds of main-looper time are advanced, so any delayed work posted by the switch
        // has run before the dial is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(String.valueOf(unit.getInt("waterTDS")), text(screen, R.id.tv_con_tds));

        // filter life and days left
        ListView filters = control.findViewById(R.id.con_progress);
        int count = unit.getJSONArray("filterlist").length();
        // The filter rows are awaited until the adapter holds exactly as many rows as filterlist
        // has entries.
        assertTrue(waitUntil(() -> filters.getAdapter() != null && filters.getAdapter().getCount() == count, 10));
        // A one-element array carries the dialog out of the lambda, which cannot assign a local
        // variable.
        Dialog[] shown = new Dialog[1];
        // The row click is retried inside the poll until the latest dialog is showing.
        assertTrue(waitUntil(() -> {
            OldOwnerSupport.clickRow(filters, 0);
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0].isShowing();
        }, 10));
        View pro = shown[0].getWindow().getDecorView();
        // Days left is assembled as the can_be_use text, the daylife number, then the day text.
        // With daylife 120, for example, the number 120 sits between the two strings.
        assertEquals(control.getString(R.string.can_be_use) + filter.getInt("daylife") + control.getString(R.string.day), text(pro, R.id.tv_pro_canuse));
        // Filter life is shown as the life value followed by a percent sign, for example 80%.
        assertEquals(filter.getInt("life") + "%", text(pro, R.id.tv_pro_per));
        shown[0].dismiss();

        // switch to the other purifier from the name's drop-down: offline, with a water-shortage alarm
        control.findViewById(R.id.rl_device_devicename).performClick();
        // The device-name drop-down is a PopupWindow, so it is reached through the application's
        // shadow rather than through the activity's views.
        ListView group = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        // Row 1 - six is the other purifier, whichever order the serials came in.
        OldOwnerSupport.clickRow(group, 1 - six);
        assertTrue(waitUntil(() -> "净水器7".equals(text(control.getWindow().getDecorView(), R.id.tv_device_name)), 10));
        // The no-Wi-Fi icon marks the second unit as offline.
        assertEquals(View.VISIBLE, control.findViewById(R.id.iv_device_nowife).getVisibility());
        control.findViewById(R.id.iv_device_water).performClick();
        // Tapping the water icon toasts the out-of-water alarm text.
        assertEquals(control.getString(R.string.out_of_water_alarm), ShadowToast.getTextOfLatestToast());

        // reconnect it: the provisioning stand-ins find its module, ReConnectDeviceTask brings it online
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWifi");
        // A connection with an SSID is installed on the WifiManager before the reconnect flow
        // starts.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        try {
            // The offline icon opens ConnectDeviceActivity with the connect_device flag set to
            // true.
            control.findViewById(R.id.iv_device_nowife).performClick();
            ConnectDeviceActivity connect = next(control, ConnectDeviceActivity.class);
            assertTrue(connect.getIntent().getBooleanExtra("connect_device", false));
            OldOwnerSupport.type(connect, R.id.pwd, "wifi-pass");
            connect.findViewById(R.id.connect).performClick();
            // 600 ms of looper time lets the connect screen finish after the password is
            // submitted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(connect.isFinishing());
            assertTrue(waitUntil(() -> "reconnect_success".equals(ShadowToast.getTextOfLatestToast()), 10));
            // The owner's device list on the server now reports the other unit as online.
            assertTrue(OldOwnerSupport.devices(OWNER).getJSONObject(1 - six).getBoolean("online"));
            // After 31 more seconds the latest toast must still be the success one, so no later
            // toast has replaced it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertEquals("no failure shown after it", "reconnect_success", ShadowToast.getTextOfLatestToast());
        } finally {
            // The owner's setup is applied again even when an assertion above fails.
            OldOwnerSupport.owner();
        }
    }
}
