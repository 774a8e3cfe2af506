/*
 * Checks the TDS ranking dialog and sharing from the control screen of purifier BLB0000009. The
 * device's drinking-water TDS is set to 150 on the server. Once the value reaches the screen, the
 * dialog must show it with the bad-result text, and its about link must load a bundled asset page.
 * Sharing through the first chooser item must raise the stored user score to 10.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.storage.PreferenceStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The TDS ranking dialog, the one-key share with its screenshot, and the score a share earns. */
@RunWith(RobolectricTestRunner.class)
public class OldShareTest {

    @Test
    public void rankingShareEarnsScore() throws Exception {
        // The SN is bound to the account and placed in DeviceHolder, so the control screen can be
        // built with no intent extras.
        OldSignedInSupport.signedIn("BLB0000009");
        // purified water above 100 ranks as a bad result
        stub("/stub/device", "sncode", "BLB0000009", "drinkwaterTDS", "150");
        DeviceControlActivity a = Robolectric.buildActivity(DeviceControlActivity.class).setup().get();
        PreferenceStorage ps = new PreferenceStorage(a);
        TextView tds = a.findViewById(R.id.tv_con_tds);
        // The TDS arrives asynchronously, so the dialog is opened only once the screen shows a
        // value.
        assertTrue(waitUntil(() -> tds.getText().length() > 0, 10));
        // The click is repeated on every poll until some dialog exists, not made just once.
        assertTrue(waitUntil(() -> {
            a.findViewById(R.id.iv_device_text).performClick();
            return ShadowDialog.getLatestDialog() != null;
        }, 10));
        AlertDialog ranking = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("150", ((TextView) ranking.findViewById(R.id.tv_drinktds)).getText().toString());
        assertEquals(a.getString(R.string.tds_result_bad), ((TextView) ranking.findViewById(R.id.tv_tdsresult)).getText().toString());
        ranking.findViewById(R.id.tv_abouttds).performClick();
        WebView about = ShadowDialog.getLatestDialog().findViewById(R.id.tds_wv);
        // The about link replaces the ranking dialog with one whose WebView loads a bundled asset
        // page.
        assertEquals("file:///android_asset/tds_en.htm", shadowOf(about).getLastLoadedUrl());

        a.findViewById(R.id.iv_device_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_onekeyshare).performClick();
        // The one-key share opens a chooser, and picking its first item leads to the score update
        // polled below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitUntil(() -> ps.getUserScore() == 10, 10));
    }
}
