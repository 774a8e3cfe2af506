package com.pelralia.bolebao.ui.aftersale;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.server.RegionService;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.EditActivity;
import com.pelralia.bolebao.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Accounts, screens and dialogs for the profile and after-sale job tests. */
public final class AfterSaleJobs {
    public static final String PWD = Md5Utils.toMd5("123456");

    private AfterSaleJobs() {
    }

    /**
     * A new account signed in as after launch and sign-in: the session holds it and its profile, and the
     * region table is loaded (RegionService, as WelcomeActivity starts it). Extra pairs go to api/account/set first.
     */
    public static String signedIn(String... profile) throws Exception {
        TestSupport.server();
        TestSupport.phoneState();
        // a new process: FileProvider reads its roots (under this test's storage) afresh
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        String phone = TestSupport.account(null, "123456");
        if (profile.length > 0) {
            List<String> form = new ArrayList<>(Arrays.asList("username", phone, "password", PWD));
            form.addAll(Arrays.asList(profile));
            stub("/api/account/set", form.toArray(new String[0]));
        }
        SessionManager.getInstance().setDeviceId(phone);
        SessionManager.getInstance().setSerialNumber(PWD);
        SessionManager.getInstance().setConnectionInfo(null);
        DeviceManager.getInstance().clearDevices();
        NetworkApi.fetchUserProfile("test");
        Robolectric.buildService(RegionService.class).create();
        assertTrue(waitUntil(() -> SessionManager.getInstance().getConnectionInfo() != null
                && LocalDataDao.getRegionByAreaCode(RuntimeEnvironment.getApplication(), 330106) != null, 10));
        return phone;
    }

    /** The account's profile as the stand-in keeps it. */
    public static JSONObject profile(String phone) throws Exception {
        return stub("/api/account/details", "username", phone, "password", PWD).getJSONObject("user");
    }

    /** The account's orders of one type as the stand-in keeps them, newest first. */
    public static JSONObject[] orders(String phone, int type) throws Exception {
        org.json.JSONArray a = stub("/api/saleservice/list", "username", phone, "password", PWD, "type", "" + type).getJSONArray("list");
        JSONObject[] r = new JSONObject[a.length()];
        for (int i = 0; i < r.length; i++) r[i] = a.getJSONObject(i);
        return r;
    }

    /** Hands the finished activity's result back to the one that started it for a result. */
    public static void back(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Types into EditActivity, opened from the given field (or the row that holds it), and confirms. */
    public static void edit(Activity caller, int id, String text) {
        View v = caller.findViewById(id);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        EditActivity e = next(caller, EditActivity.class);
        ((EditText) e.findViewById(R.id.edit_content)).setText(text);
        e.onConfirm(null);
        back(caller, e);
    }

    /** The camera app: takes a picture where the app asked (its FileProvider file) and returns. */
    public static void camera(Activity a) throws Exception {
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // content://com.pelralia.bolebao/image/IMG_….jpg
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "bolebao/image/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Whether the stand-in's image host serves the file (it was uploaded). */
    public static boolean served(String name) {
        try {
            return ((HttpURLConnection) new URL("http://127.0.0.1/UploadedFile/" + name).openConnection()).getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** The file name at the end of a view's tag (file://… or http://…). */
    public static String tagName(View v) {
        String tag = (String) v.getTag();
        return tag.substring(tag.lastIndexOf('/') + 1);
    }

    /** Row i of a list screen's list, as its adapter draws it. */
    public static View row(Activity list, int i) {
        ListView l = list.findViewById(android.R.id.list);
        return l.getAdapter().getView(i, null, l);
    }

    public static int rows(Activity list) {
        return ((ListView) list.findViewById(android.R.id.list)).getCount();
    }

    /** The text of a view in a screen or row. */
    public static String text(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row (the clickable parent) that holds the given view. */
    public static void tapRow(Activity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
    }

    /** Picks the first device in SelectDeviceDialog (the home screen's list). */
    public static void firstListedDevice() {
        ListView l = ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
    }

    /** Taps a view of the dialog shown last (IOSDialog, the bottom sheets). */
    public static void tapDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        d.findViewById(id).performClick();
    }

    /** The message of the IOSDialog on top, if one is. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        View msg = d != null && d.isShowing() ? d.findViewById(R.id.ios_msg) : null;
        return msg == null ? null : ((android.widget.TextView) msg).getText().toString();
    }

    /**
     * Turns the wheels of the picker shown last, as a user does, and confirms: a String picks the item of
     * that name, an Integer the value.
     */
    public static void pick(Object... wheels) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        List<NumberPicker> found = TestSupport.wheels(d.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker p = found.get(i);
            int old = p.getValue();
            int v = wheels[i] instanceof String ? Arrays.asList(p.getDisplayedValues()).indexOf(wheels[i]) : (Integer) wheels[i];
            assertTrue("no " + wheels[i], v >= p.getMinValue() && v <= p.getMaxValue());
            p.setValue(v);
            NumberPicker.OnValueChangeListener l = ReflectionHelpers.getField(p, "mOnValueChangeListener");
            if (l != null) l.onValueChange(p, old, v);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
