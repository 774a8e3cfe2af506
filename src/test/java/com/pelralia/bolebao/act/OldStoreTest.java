/*
 * Follows the sign-on to the web store from two places. From the control screen of BLB0000009, the
 * first filter row's dialog starts WebViewActivity with the buy URL and with a page carrying the
 * sign-on. That page is loaded first, and the buy URL follows after 2 s. The second row's dialog
 * opens the change guide, and the side menu's store signs on the same way before loading the
 * store's home page. With a wrong stored password the sign-on is refused, and the store loads its
 * home page directly with no sign-on page.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.storage.PreferenceStorage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Buy filters from the filter dialog (store page signed on with api/account/sync), the change guide, the side-menu store. */
@RunWith(RobolectricTestRunner.class)
public class OldStoreTest {

    @Test
    public void buyFilterOpensStoreSignedOnThenChangeGuide() throws Exception {
        // The bound SN in DeviceHolder lets the control screen load that device's filters.
        OldSignedInSupport.signedIn("BLB0000009");
        DeviceControlActivity a = Robolectric.buildActivity(DeviceControlActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.con_progress);
        // The filter list is filled asynchronously; four rows are expected.
        assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4, 10));
        // A one-element array holds the dialog because the lambda can only capture effectively
        // final locals.
        Dialog[] shown = new Dialog[1];
        // The row click is repeated on every poll until its dialog is showing, not made just once.
        assertTrue("filter dialog", waitUntil(() -> {
            OldOwnerSupport.clickRow(lv, 0);
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0] != null && shown[0].isShowing();
        }, 10));
        shown[0].findViewById(R.id.tv_goshopping).performClick();
        assertTrue(waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10));
        Intent store = shadowOf(a).peekNextStartedActivity();
        // Row 0's purchase carries ppbuy 2, its buy URL, and a sign-on page holding mall_user=.
        assertEquals(2, store.getIntExtra("ppbuy", 0));
        assertEquals("https://mall.example/filter/PP", store.getStringExtra("buy"));
        assertTrue(store.getStringExtra("jsppbuy").contains("mall_user="));
        WebViewActivity web = TestSupport.next(a, WebViewActivity.class);
        ShadowWebView wv = shadowOf((WebView) web.findViewById(R.id.wv));
        // The WebView first loads the sign-on page as data, and only after 2 s of looper time does
        // it load the buy URL.
        assertTrue(wv.getLastLoadDataWithBaseURL().data.contains("mall_user="));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://mall.example/filter/PP", wv.getLastLoadedUrl());

        // Row 1's dialog offers the change-filter guide instead of the store.
        OldOwnerSupport.clickRow(lv, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_changge_filter).performClick();
        assertNotNull(TestSupport.next(a, ChangeFilterActivity.class));

        // the side menu's store signs on the same way, then opens the store's home page
        a.findViewById(R.id.menu_store).performClick();
        LebaoStoreWebViewActivity shop = TestSupport.next(a, LebaoStoreWebViewActivity.class);
        ShadowWebView swv = shadowOf((WebView) shop.findViewById(R.id.wv));
        // The store screen's sign-on page arrives asynchronously, so the test waits for it before
        // checking it.
        assertTrue(waitUntil(() -> swv.getLastLoadDataWithBaseURL() != null, 10));
        assertTrue(swv.getLastLoadDataWithBaseURL().data.contains("mall_user="));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("http://www.shop-site.example/", swv.getLastLoadedUrl());
    }

    @Test
    public void storeRefusedSignOnOpensPlainHomePage() throws Exception {
        // No SNs are needed, since only the store screen is opened.
        OldSignedInSupport.signedIn();
        // A password the account does not have makes the sign-on fail.
        new PreferenceStorage(RuntimeEnvironment.getApplication()).setPassword("654321");
        LebaoStoreWebViewActivity shop = Robolectric.buildActivity(LebaoStoreWebViewActivity.class).setup().get();
        ShadowWebView swv = shadowOf((WebView) shop.findViewById(R.id.wv));
        assertTrue(waitUntil(() -> swv.getLastLoadedUrl() != null, 10));
        assertEquals("http://www.shop-site.example/", swv.getLastLoadedUrl());
        // No data page was loaded, so the refused sign-on fell back to the plain home URL.
        assertNull(swv.getLastLoadDataWithBaseURL());
    }
}
