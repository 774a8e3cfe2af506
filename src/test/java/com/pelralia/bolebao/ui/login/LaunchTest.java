/*
 * Tests WelcomeActivity's three paths: the introduction on a first start, the ad screen with its
 * link, countdown and skip, and automatic sign-in from saved credentials. fresh resets the server
 * and drops any TCP link before each test. Ads need two starts: one fetches /stub/config and
 * stores the ad file and share words, and the next start shows the stored ad. The ad test restores
 * the config's adImage in finally, so later tests still see an ad even if an assertion fails.
 */
package com.pelralia.bolebao.ui.login;

import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.started;
import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.login.LoginJobs.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.util.Md5Utils;
import com.pelralia.bolebao.util.PreferenceUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launch screen (ad, countdown, skip), the first-run introduction and the sign-in by itself. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        TestSupport.server();
        TcpManager.getInstance().disconnect();
    }

    @Test
    public void firstLaunchShowsTheIntroductionThenSignIn() {
        // With no first start recorded, welcome goes straight to the introduction.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        IntroductionActivity intro = next(welcome, IntroductionActivity.class);
        ((ViewPager) intro.findViewById(R.id.introduction_page)).setCurrentItem(2);
        // Idling runs the page-change callback, so the indicator follows; page index 2 checks
        // index3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.index3, ((RadioGroup) intro.findViewById(R.id.introduction_index)).getCheckedRadioButtonId());
        // The start button sits in the third page's fragment, which is found by its type among the
        // attached fragments.
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
            if (page instanceof IntroductionActivity.Introduction3Fragment) page.getView().findViewById(R.id.startup).performClick();
        }
        started(intro, LoginActivity.class);
        // Tapping start records that the first start is done.
        assertFalse(PreferenceUtils.isFirstStart(app));
    }

    @Test
    public void adIsStoredThenShownOnTheNextStartWithItsLinkCountdownAndSkip() throws Exception {
        TestSupport.phoneState();
        stub("/stub/config", "adImage", "ad_welcome.png", "adUrl", "www.purifier.example/ad");
        try {
            // Marking the first start done sends welcome down the ad path instead of the
            // introduction.
            PreferenceUtils.setFirstStartDone(app);
            WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // No ad is stored yet, so this start goes on to sign-in while the ad is fetched.
            started(first, LoginActivity.class);
            String words = stub("/stub/config").getString("sharewords");
            // Both the ad file and the config's share words must be stored before the next start
            // can show the ad.
            assertTrue(waitUntil(() -> new File(PreferenceUtils.getAdPath(app)).isFile() && words.equals(PreferenceUtils.getShareWords(app)), 5));

            // next start: the stored ad, 6 s to skip; a tap opens its link, coming back goes on
            ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.jump).getVisibility());
            c.get().findViewById(R.id.ad).performClick();
            assertEquals("http://www.purifier.example/ad", shadowOf(c.get()).getNextStartedActivity().getDataString());
            // Coming back from the link goes straight to sign-in instead of waiting out the
            // countdown.
            c.pause().stop().restart().start();
            started(c.get(), LoginActivity.class);

            WelcomeActivity timed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // After 5 seconds of looper time nothing has started; one more second takes the
            // countdown to "跳过 0" and starts sign-in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(timed).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("跳过 0", text(timed, R.id.count_time));
            started(timed, LoginActivity.class);

            WelcomeActivity skipped = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            skipped.findViewById(R.id.jump).performClick();
            started(skipped, LoginActivity.class);

            // the ad is taken away on the server: the next start clears it
            stub("/stub/config", "adImage", "");
            // This start reads the empty adImage and clears the stored ad path.
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            assertTrue(waitUntil(() -> PreferenceUtils.getAdPath(app).isEmpty(), 5));
        } finally {
            stub("/stub/config", "adImage", "ad_welcome.png");
        }
    }

    @Test
    public void savedCredentialsSignInByThemselvesAndRefusedOnesGoToSignIn() throws Exception {
        String phone = TestSupport.account(null, LoginJobs.PWD);
        PreferenceUtils.setFirstStartDone(app);
        PreferenceUtils.setLoginPhone(app, phone);
        // A wrong saved password is refused by the server, so welcome falls back to LoginActivity.
        PreferenceUtils.setLoginPassword(app, "wrong9");
        started(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);

        PreferenceUtils.setLoginPassword(app, LoginJobs.PWD);
        started(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
        // The session holds the phone and the MD5 of the password, the same as a manual sign-in
        // leaves it.
        assertEquals(phone, SessionManager.getInstance().getDeviceId());
        assertEquals(Md5Utils.toMd5(LoginJobs.PWD), SessionManager.getInstance().getSerialNumber());
        assertTrue(waitUntil(() -> LoginJobs.tcp(phone).length() == 1, 5));
        // Drops the link opened by the automatic sign-in so it does not outlast this test.
        TcpManager.getInstance().disconnect();
    }
}
