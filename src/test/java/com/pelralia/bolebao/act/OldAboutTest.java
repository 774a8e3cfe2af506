/*
 * Runs the About screen, its disclaimer page, the version check and the update download, then the
 * using guide and the water map, all under Robolectric against the local test server. The first
 * test keeps the version-check intent that the About screen started and runs that service by hand
 * twice: once while the server's version file names the installed 1.0.0, expecting the
 * no-new-version toast, and once after raising it to 1.1.0, expecting a dialog whose positive
 * button starts the download service, which ends by starting an install screen. The server config
 * is put back in a finally block.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.service.MyDownloadApkService;
import com.pelralia.droid.net.VersionCheckService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** About with its disclaimer and the update check and download; the using guide; the water map. */
@RunWith(RobolectricTestRunner.class)
public class OldAboutTest {

    @Test
    public void aboutChecksUpdateAndDownloadsIt() throws Exception {
        OldSignedInSupport.signedIn();
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // Robolectric only records started services, so the intent is kept here and the check is
        // run by hand below.
        Intent check = shadowOf(about).getNextStartedService();
        about.findViewById(R.id.tv_about_response).performClick();
        ResponseWebViewActivity terms = TestSupport.next(about, ResponseWebViewActivity.class);
        assertEquals("file:///android_asset/disclamer_en.htm", shadowOf((WebView) terms.findViewById(R.id.wv)).getLastLoadedUrl());

        // the version file names this version: nothing new
        Robolectric.buildService(VersionCheckService.class, check).create().startCommand(0, 1);
        // The check's reply is delivered on the main looper, so waitUntil idles it until the toast
        // shows the no-new-version text.
        assertTrue(waitUntil(() -> app.getString(R.string.bugu_version_no_new).equals(ShadowToast.getTextOfLatestToast()), 10));
        try {
            // Raises the server's version above the installed 1.0.0 shown in the label, so the
            // second check finds an update.
            stub("/stub/config", "versionCode", "2", "versionName", "1.1.0");
            Robolectric.buildService(VersionCheckService.class, check).create().startCommand(0, 2);
            assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the button's handlers, so the download service start is recorded before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = shadowOf(app).getNextStartedService();
            // The version name from the server config reaches the download service through this
            // extra.
            assertEquals("1.1.0", download.getStringExtra("remoteVersion"));
            Robolectric.buildService(MyDownloadApkService.class, download).create().startCommand(0, 1);
            // The download service starts the install activity on the application once the file is
            // written, so its appearance marks the download as done.
            assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
        } finally {
            // Restored even when an assertion above fails; otherwise other tests' version checks
            // would find an update.
            stub("/stub/config", "versionCode", "1", "versionName", "1.0.0");
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file name carries the remote version, and a non-empty length shows the bytes were
        // written.
        assertTrue(apk.getPath().endsWith("/bolebao/apk/app-1.1.0.apk") && apk.length() > 0);
    }

    @Test
    public void guideOpensOneEntryAtATimeAndMapLoads() throws Exception {
        UsingGuideActivity guide = Robolectric.buildActivity(UsingGuideActivity.class).setup().get();
        ListView lv = guide.findViewById(R.id.lv_usingguide);
        // The rows exist only because setup laid the list out; they are the first two guide
        // entries.
        View first = lv.getChildAt(0), second = lv.getChildAt(1);
        first.findViewById(R.id.rl_guide).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.zhinan1).getVisibility());
        second.findViewById(R.id.rl_guide).performClick();
        // Opening the second entry collapses the first, so only one entry's content is visible at
        // a time.
        assertEquals(View.GONE, first.findViewById(R.id.zhinan1).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.zhinan1).getVisibility());

        WaterMapWebViewActivity map = Robolectric.buildActivity(WaterMapWebViewActivity.class).setup().get();
        assertEquals("http://map.vendor.example/", shadowOf((WebView) map.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
