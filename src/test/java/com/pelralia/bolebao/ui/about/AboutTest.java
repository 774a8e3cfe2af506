/*
 * Tests the About screen and the update path behind it. openAbout sets the server's config
 * version, puts a signed-in session in place and opens About from MainActivity's drawer. download
 * runs AppLoaderService by hand and waits until it either starts the installer or posts the
 * failure text. Per-process state is cleared before each download: FileProvider's static root
 * cache, and the notifications read back by id. The @After method puts the server back at version
 * 1 / 1.0.0 so later tests do not see an update.
 */
package com.pelralia.bolebao.ui.about;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.server.AppLoaderService;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.AboutActivity;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.login.TermPrivacyActivity;
import com.pelralia.bolebao.ui.login.TermServiceActivity;
import com.pelralia.bolebao.util.Md5Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** About shows the version, checks the server's version file, downloads the newer apk and hands it to the installer. */
// the JDK's TLS (the downloader's HttpsURLConnection) cannot start with Robolectric's Conscrypt provider in front
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    /** Signed in as the seeded account, opens About from the drawer with the server at the given version. */
    private AboutActivity openAbout(String versionCode, String versionName) throws Exception {
        TestSupport.server();
        // The server has to be up (previous line) before its config can be stubbed. A versionCode
        // equal to the app's gives the "latest" toast; a higher one gives the update dialog.
        stub("/stub/config", "versionCode", versionCode, "versionName", versionName);
        SessionManager.getInstance().setDeviceId("13800138000");
        SessionManager.getInstance().setSerialNumber(Md5Utils.toMd5("123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears anything MainActivity started, so the next started service the test reads is the
        // one the update dialog starts.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.menu_about).performClick();
        // The drawer click only records an intent; building AboutActivity from that intent runs
        // the screen as the system would.
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs AppLoaderService as the system does for the intent, until it stops itself. */
    private AppLoaderService download(Intent start) throws Exception {
        TestSupport.phoneState();
        // FileProvider keeps the storage roots it read per process; each test here has its own storage directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // create() does not deliver the start command, so onStartCommand is called explicitly with
        // the same intent.
        AppLoaderService service = Robolectric.buildService(AppLoaderService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        // Waits up to 20 seconds for either outcome: an activity started (the installer), or
        // notification 520 carrying the download_failed text.
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null || app.getString(R.string.download_failed).equals(notificationText()), 20));
        // Runs what the service posted to the main looper, so its own stop has happened before
        // isStoppedBySelf is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    private String notificationText() {
        // 520 is the id this test reads the service's notification under; null when none was
        // posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(520);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    @After
    public void serverBackToItsVersion() throws Exception {
        stub("/stub/config", "versionCode", "1", "versionName", "1.0.0");
    }

    @Test
    public void equalVersionIsLatestAndTermsOpen() throws Exception {
        // Server version equals the app's, so no download is offered.
        AboutActivity about = openAbout("1", "1.0.0");
        assertEquals("版本号：1.0.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertTrue(waitUntil(() -> app.getString(R.string.latest_app_version).equals(ShadowToast.getTextOfLatestToast()), 5));
        // No dialog means no update was offered alongside the toast.
        assertNull(ShadowDialog.getLatestDialog());
        about.findViewById(R.id.tv_about_response).performClick();
        assertEquals(TermServiceActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.tv_about_privacy).performClick();
        assertEquals(TermPrivacyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void higherVersionIsDownloadedAndInstalled() throws Exception {
        AboutActivity about = openAbout("2", "1.0.1");
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5));
        // Confirming the update dialog starts AppLoaderService rather than downloading in the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_positive).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppLoaderService.class.getName(), start.getComponent().getClassName());

        // the device: this app and the downloaded archive are the same package, signed alike
        PackageManager pm = app.getPackageManager();
        Signature[] signed = {new Signature("30820122")};
        // The same Signature object is set on the installed package and on the archive below, so
        // the two compare as equal.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = signed;
        // The archive info is keyed by the exact path the download is written to: external
        // storage, a fixed folder, then the versionName. The service's package check finds it only
        // if these match.
        String path = Environment.getExternalStorageDirectory().getPath() + "/acmewater/app/acmewater-1.0.1";
        shadowOf(pm).setPackageArchiveInfo(path, archive);

        download(start);
        assertTrue(new File(path).length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://" + pkg + "/app/acmewater-1.0.1", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void unsignedOrMissingApkIsNotInstalled() throws Exception {
        TestSupport.server();
        stub("/stub/config", "versionCode", "2", "versionName", "1.0.1");
        // The service is started directly with the same action and extras the update dialog would
        // supply, skipping About.
        Intent start = new Intent(app, AppLoaderService.class).setAction("com.pelralia.bolebao.START_DOWNLOAD")
                .putExtra("versionCode", 2).putExtra("versionName", "1.0.1");
        // the stand-in's file is no apk signed as this app: deleted, not installed
        download(start);
        // No archive info is registered for this path, so the package check fails and the file is
        // removed.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "acmewater/app/acmewater-1.0.1").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.download_failed), notificationText());
        // a version the server has no apk for: three attempts, then it gives up
        download(start.putExtra("versionName", "9.9.9"));
        // download() cancelled the earlier notification first, so this failure text comes from the
        // 9.9.9 run.
        assertEquals(app.getString(R.string.download_failed), notificationText());
    }
}
