package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash leads to the first-run guide, whose last page leads to sign-in; a later launch skips the guide. */
@RunWith(RobolectricTestRunner.class)
public class OldLaunchTest {

    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash fades in
        return splash;
    }

    @Test
    public void guideOnceThenSignIn() throws Exception {
        TestSupport.server();
        GuideActivity guide = next(launch(), GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        // the user drags on at the last page
        pages.beginFakeDrag();
        pages.fakeDragBy(-40);
        pages.endFakeDrag();
        next(guide, LoginActivity.class);
        next(launch(), LoginActivity.class);
    }
}
