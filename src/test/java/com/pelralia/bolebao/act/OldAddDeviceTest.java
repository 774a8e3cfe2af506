/*
 * Drives the old app from the splash screen to binding a second purifier, then checks what the
 * server kept. Setup frees BLB0000007 from the owner, empties the account address while setting
 * region codes and nickname, and stores the owner's credentials so the splash signs in by itself.
 * The path is splash, region download, login, device control, delist to the device list, add
 * device, a rejected hand-typed code, a scanned code, the address dialog, Wi-Fi provisioning, and
 * the new device's control screen. The owner setup is called again in the finally block whatever
 * the outcome.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.act.OldOwnerSupport.OWNER;
import static com.pelralia.bolebao.act.OldOwnerSupport.text;
import static com.pelralia.bolebao.act.OldOwnerSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.service.DownloadRegionService;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** From the old start, add and bind a second purifier: scan, verify, address/region/drinkers, Wi-Fi provisioning. */
@RunWith(RobolectricTestRunner.class)
public class OldAddDeviceTest {

    @Test
    public void addSecondPurifierFromTheStart() throws Exception {
        OldOwnerSupport.owner();
        // Deleting this binding first lets the scan below bind the same code as a new unit.
        OldOwnerSupport.api("device/delete", OWNER, "sncode", "BLB0000007");
        // An empty address makes the add flow ask for region, drinkers and address before binding;
        // the region codes here are what the dialog later shows as text.
        OldOwnerSupport.api("account/set", OWNER, "address", "", "nickname", "小王", "province", "440000", "city", "440300", "area", "440305");
        OldOwnerSupport.stored(OWNER);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The splash starts the region download as a service, which Robolectric does not run
            // itself; the test waits until the stored user region contains the district name.
            Robolectric.buildService(DownloadRegionService.class, service).create().startCommand(0, 1);
            PreferenceStorage ps = new PreferenceStorage(splash);
            assertTrue(waitUntil(() -> ps.getUserregion().contains("南山区"), 10));
            // Moves the main looper clock on by 3 s so timed work posted by the splash can run
            // before the next screen is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // With stored credentials the login screen goes on by itself to the bound device's
            // control screen.
            DeviceControlActivity control = next(next(splash, LoginActivity.class), DeviceControlActivity.class);
            control.findViewById(R.id.iv_device_menu).performClick();
            // The delist row in the device menu leads to the device list, where the add button is.
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_delist).performClick();
            MainActivity main = next(control, MainActivity.class);
            main.findViewById(R.id.iv_main_add).performClick();
            AddDeciceActivity add = next(main, AddDeciceActivity.class);

            type(add, R.id.et_add_name, "卧室净水器");
            type(add, R.id.et_add_byhands, "BLB9999999");
            add.findViewById(R.id.btn_add_qrcode).performClick();
            // The hand-typed code is not known to the server, so verification fails with the
            // confirm-fail toast and nothing is bound.
            assertTrue(waitUntil(() -> add.getString(R.string.tip_conferm_sncode_fail).equals(ShadowToast.getTextOfLatestToast()), 10));
            add.findViewById(R.id.iv_device_weiyima).performClick();
            Intent scan = shadowOf(add).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            // Stands in for the scanner returning its code in the "result" extra; the add screen
            // copies it into the hand-entry field.
            shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "BLB0000007"));
            assertEquals("BLB0000007", text(add.getWindow().getDecorView(), R.id.et_add_byhands));
            add.findViewById(R.id.btn_add_qrcode).performClick();

            // no address yet: the dialog asks for region (shown as synced at sign-in), drinkers and address first
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rl_area) != null, 10));
            Dialog form = ShadowDialog.getLatestDialog();
            assertEquals("广东省-深圳市-南山区", text(form.getWindow().getDecorView(), R.id.tv_tl_contactregion));
            // a number turned down with No is not kept
            form.findViewById(R.id.rl_addevice_peodrink).performClick();
            NumberPicker spun = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.drinkpeople);
            spun.setValue(2);
            // setValue alone does not notify the listener, so the test calls it with old 3 and new
            // 2 as a user's spin would.
            shadowOf(spun).getOnValueChangeListener().onValueChange(spun, 3, 2);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            form.findViewById(R.id.rl_addevice_peodrink).performClick();
            NumberPicker picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.drinkpeople);
            // The reopened picker still shows 3, so the 2 turned down with No was dropped.
            assertEquals(3, picker.getValue());
            picker.setValue(5);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 3, 5);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the Yes handling store 5 before the address is filled in and the form
            // confirmed.
            shadowOf(Looper.getMainLooper()).idle();
            ((android.widget.TextView) form.findViewById(R.id.tv_adddevice_add)).setText("科技园1号");
            form.findViewById(R.id.rl_adddevice_confirm).performClick();

            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID("HomeWifi");
            shadowOf(wifi).setBSSID("00:11:22:33:44:55");
            // The connect screen reads the SSID from this connection info, and the same name ends
            // up as the device's wifiname on the server.
            shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            ConnectDeviceActivity connect = next(add, ConnectDeviceActivity.class);
            assertEquals("HomeWifi", text(connect.getWindow().getDecorView(), R.id.ssid));
            type(connect, R.id.pwd, "wifi-pass");
            connect.findViewById(R.id.connect).performClick();
            // Advances 600 ms so the provisioning steps timed after the click can run, then waits
            // for the connect screen to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(waitUntil(connect::isFinishing, 10));
            // Hands the finished connect screen's result back to the add screen, as the system
            // would.
            OldOwnerSupport.result(add, connect);
            // Five seconds on the clock let the add screen's follow-up work run before it starts
            // the control screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            DeviceControlActivity added = next(add, DeviceControlActivity.class);
            ListView filters = added.findViewById(R.id.con_progress);
            // The filter list gets its adapter once the device details arrive, so the name check
            // below sees loaded data.
            assertTrue(waitUntil(() -> filters.getAdapter() != null, 10));
            // the details of the code at index 0 name it: the new name and code stay paired
            assertEquals("卧室净水器", text(added.getWindow().getDecorView(), R.id.tv_device_name));

            assertEquals("the region shown is the one kept", "广东省-深圳市-南山区", ps.getUserArea());
            JSONObject user = OldOwnerSupport.api("account/details", OWNER).getJSONObject("user");
            // The server keeps the typed address, 5 drinkers from the picker, the area code set at
            // setup and the unchanged nickname.
            assertEquals("科技园1号|5|440305|小王", user.getString("address") + "|" + user.getInt("usercount") + "|"
                    + user.getInt("area") + "|" + user.getString("nickname"));
            // The new binding is the second entry in the owner's device list, after the existing
            // unit.
            JSONObject bound = OldOwnerSupport.devices(OWNER).getJSONObject(1);
            assertEquals("BLB0000007|卧室净水器|HomeWifi", bound.getString("sncode") + "|" + bound.getString("devicename") + "|" + bound.getString("wifiname"));
        } finally {
            OldOwnerSupport.owner();
        }
    }
}
