/*
 * Walks the add-device flow under Robolectric: the main screen's add button, typing or scanning an
 * SN, Wi-Fi pairing on the connect screen, and the device screen it ends on. Each screen is built
 * from the intent its predecessor started, with results handed back by hand where a screen was
 * started for one. The server side is confirmed through DeviceJobs.list. Refusals for an unknown
 * or already bound SN, and re-provisioning an offline device, are checked too.
 */
package com.pelralia.bolebao.ui.device;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.device.DeviceJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.DeviceActivity;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.addDevice.AddDeviceActivity;
import com.pelralia.bolebao.ui.addDevice.ConnectDeviceActivity;
import com.pelralia.bolebao.ui.userInfo.UserInfoActivity;
import com.pelralia.bolebao.zxing.activity.CaptureActivity;
import com.pelralia.bolebao.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Adding a device (BLB0000003; BLB0000001-2 for the refusal and the re-provisioning). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @After
    public void free() throws Exception {
        TestSupport.unbindAll();
    }

    /**
     * Builds a fresh add screen, fills the name and SN and presses add; the SN check runs
     * asynchronously, so callers wait for a started activity or a toast.
     */
    private static AddDeviceActivity typed(String name, String sn) {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.device_name)).setText(name);
        ((EditText) add.findViewById(R.id.device_code)).setText(sn);
        add.findViewById(R.id.btn_add_qrcode).performClick();
        return add;
    }

    @Test
    public void withoutAddressTheProfileComesFirst() throws Exception {
        // Signs in an account with no address, so the add button first asks the user to complete
        // the profile.
        DeviceJobs.signedIn(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> SessionManager.getInstance().getConnectionInfo() != null, 5));
        main.findViewById(R.id.iv_main_add).performClick();
        // Confirming the dialog opens the profile screen instead of the add screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_positive).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedSnIsVerifiedPairedAndBound() throws Exception {
        String phone = DeviceJobs.signedIn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> SessionManager.getInstance().getConnectionInfo() != null, 5));
        main.findViewById(R.id.iv_main_add).performClick();
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AddDeviceActivity add = typed("书房", "BLB0000003");
        // The connect screen is started only after the SN is accepted, so the wait covers the
        // asynchronous check.
        assertTrue(waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null, 5));

        // The phone now reports this network, which the connect screen shows as its SSID.
        TestSupport.onWifi("HomeNet");
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        assertEquals("HomeNet", ((TextView) connect.findViewById(R.id.ssid)).getText().toString());
        ((EditText) connect.findViewById(R.id.pwd)).setText("wifipass");
        connect.findViewById(R.id.connect).performClick();
        // Reports BLB0000003 as bound to the account once the connect click has started pairing.
        TestSupport.bound(phone, "BLB0000003");
        assertTrue(until(() -> shadowOf(connect).peekNextStartedActivity() != null, 10));
        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        // The device screen is opened for the MAC that goes with the paired SN.
        assertEquals("C89346000003", next.getStringExtra("mac"));
        String listed = DeviceJobs.list(phone);
        // The raw list JSON is matched as one substring, so key order and spacing must match the
        // server's output exactly.
        assertTrue(listed, listed.contains("\"sncode\":\"BLB0000003\",\"mac\":\"C89346000003\",\"devicename\":\"书房\""));
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, next).setup().get();
        assertTrue(waitUntil(() -> "书房".equals(((TextView) device.findViewById(R.id.device_name)).getText().toString()), 5));
    }

    @Test
    public void scannedCodeFillsTheSn() throws Exception {
        DeviceJobs.signedIn(true);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // The scan icon starts the capture screen; its intent is kept to hand the result back
        // later.
        add.findViewById(R.id.iv_device_weiyima).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder();
        // Robolectric's fake holder never calls its callbacks, so surfaceCreated is invoked on
        // each one so the capture screen can start its camera.
        for (SurfaceHolder.Callback c : shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // the camera shows a QR label: one grey preview frame (Y plane) with the code in its middle
        int w = CameraManager.get().getCameraResolution().x, h = CameraManager.get().getCameraResolution().y;
        // The code's side is half the frame height, so it fits with margins on both axes; with a
        // 640 by 480 preview it is 240 pixels square.
        BitMatrix qr = new QRCodeWriter().encode("BLB0000003", BarcodeFormat.QR_CODE, h / 2, h / 2);
        // A 4:2:0 preview frame: w*h luminance bytes followed by w*h/2 chroma bytes left at zero;
        // 640 by 480 gives 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // qx and qy place the frame pixel inside the centred QR matrix; outside it they
                // are negative or past its size and the pixel stays light.
                int qx = x - (w - qr.getWidth()) / 2, qy = y - (h - qr.getHeight()) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Feeds the frame to the preview callback registered on the camera that CameraManager
        // keeps in a private field.
        shadowOf((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera")).invokePreviewCallback(frame);
        assertTrue(waitUntil(capture::isFinishing, 5));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Results are not routed between separately built activities, so the capture result is
        // delivered to the add screen by hand.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("BLB0000003", ((EditText) add.findViewById(R.id.device_code)).getText().toString());
    }

    @Test
    public void unknownOrTakenSnIsRefused() throws Exception {
        // Another account binds BLB0000001 first; signing in again switches to a new account for
        // the rest of the test.
        String other = DeviceJobs.signedIn(true);
        TestSupport.bind(other, "BLB0000001", "C89346000001", "别人家");
        DeviceJobs.signedIn(true);
        AddDeviceActivity add = typed("客厅", "BLB0009999");
        assertTrue(waitUntil(() -> "SN无效".equals(ShadowToast.getTextOfLatestToast()), 5));
        add = typed("客厅", "BLB0000001");
        assertTrue(waitUntil(() -> "该设备已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()), 5));
        // Neither refused SN started the connect screen.
        assertNull(shadowOf(add).getNextStartedActivity());
        // The other account's binding is left untouched.
        assertTrue(DeviceJobs.list(other).contains("别人家"));
    }

    @Test
    public void offlineDeviceIsProvisionedAgain() throws Exception {
        String phone = DeviceJobs.signedIn(true);
        TestSupport.bind(phone, "BLB0000002", "C89346000002", "厨房");
        // Marks the device offline on the server, so the screen shows the offline label.
        stub("/stub/device", "sncode", "BLB0000002", "online", "0");
        Intent open = new Intent().putExtra("snCode", "BLB0000002").putExtra("mac", "C89346000002");
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, open).setup().get();
        TextView online = (TextView) device.findViewById(R.id.device_online);
        assertTrue(waitUntil(() -> "离线".equals(online.getText().toString()), 5));
        device.findViewById(R.id.wifi).performClick();
        Intent wifi = shadowOf(device).getNextStartedActivity();
        // The wifi button starts the connect screen in re-configure mode, flagged by this extra.
        assertTrue(wifi.getBooleanExtra("wifi_configure", false));

        TestSupport.onWifi("NewNet");
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class, wifi).setup().get();
        connect.findViewById(R.id.connect).performClick();
        // In this mode a successful connect finishes the screen rather than opening a device
        // screen.
        assertTrue(until(connect::isFinishing, 10));
        assertEquals(connect.getString(R.string.device_config_success), ShadowToast.getTextOfLatestToast());
        // The result is handed back by hand, after which the device screen shows the device online
        // again.
        shadowOf(device).receiveResult(wifi, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> "在线".equals(online.getText().toString()), 5));
        // The server now stores the new network's name for the device.
        assertTrue(DeviceJobs.list(phone).contains("\"wifiname\":\"NewNet\""));
    }
}
