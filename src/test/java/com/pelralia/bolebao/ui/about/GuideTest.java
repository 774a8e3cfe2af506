/*
 * Checks the user guide reached from MainActivity's drawer with a signed-in session. For each of
 * the five entries, the test taps it, builds UserGuideDetailActivity from the intent the guide
 * started, and compares the detail's title and content with the strings expected for that entry.
 */
package com.pelralia.bolebao.ui.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.afterSale.UserGuideActivity;
import com.pelralia.bolebao.ui.afterSale.UserGuideDetailActivity;
import com.pelralia.bolebao.util.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user guide from the drawer opens each entry's topic. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void eachEntryOpensItsTopic() throws Exception {
        // Starts the server before the session and activities use it.
        TestSupport.server();
        SessionManager.getInstance().setDeviceId("13800138000");
        SessionManager.getInstance().setSerialNumber(Md5Utils.toMd5("123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_user_guide).performClick();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // These three arrays are read in parallel by index, so entry i must line up with title i
        // and text i. The store entry pairs with about_store as its title and about_save_text as
        // its content.
        int[] entries = {R.id.guide_use, R.id.guide_water, R.id.guide_maintenance, R.id.guide_store, R.id.guide_other};
        int[] titles = {R.string.about_use, R.string.about_water, R.string.about_maintenance, R.string.about_store, R.string.other_tips};
        int[] texts = {R.string.about_use_text, R.string.about_water_text, R.string.about_maintenance_text, R.string.about_save_text, R.string.other_tips_text};
        for (int i = 0; i < entries.length; i++) {
            guide.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass reads only the one its own
            // click started.
            Intent next = shadowOf(guide).getNextStartedActivity();
            // The detail screen is built from that intent, so its title and content come from what
            // the guide put into it.
            UserGuideDetailActivity detail = Robolectric.buildActivity(UserGuideDetailActivity.class, next).setup().get();
            assertEquals(guide.getString(titles[i]), ((TextView) detail.findViewById(R.id.title)).getText().toString());
            assertEquals(guide.getString(texts[i]), ((TextView) detail.findViewById(R.id.content)).getText().toString());
        }
    }
}
