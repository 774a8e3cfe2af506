/*
 * Drives the profile screen from a signed-in account with no devices through every field and then
 * saves it. The screen first refuses a save with no region and a save with a nickname over ten
 * characters. It then takes a region picked in RegionActivity, a sex, a birthday and a number of
 * drinkers from its dialogs, and an avatar from two activity results. After the save, the test
 * reads the account back from the server and checks that the server and the local preferences both
 * hold the same values.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.db.ImageQueueDao;
import com.pelralia.bolebao.service.MySyncService;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit the profile (avatar, nickname, birthday, sex, drinkers, address, region) and save it at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileTest {

    @Test
    public void profileEditedAndSaved() throws Exception {
        // With no SNs, signedIn signs up a fresh phone, binds no device and stores that phone and
        // its password in preferences.
        String phone = OldSignedInSupport.signedIn();
        PreferenceStorage ps = new PreferenceStorage(RuntimeEnvironment.getApplication());
        // The server's region list goes into preferences before the screen is built; the three row
        // clicks below pick their entries from that list.
        ps.setUserRegion(stub("/api/saleservice/region").toString());
        ps.setUsercount(0); // as the sign-in's sync stores it for an account without a number of drinkers
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_userinfo_add)).setText("科技园2号");
        // no region chosen yet: refused
        a.findViewById(R.id.bt_confirm).performClick();
        // The address is filled but the region is not, so the save stops at the
        // missing-information toast.
        assertEquals(a.getString(R.string.tip_no_infomation), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_area).performClick();
        // peek leaves the intent queued for next() below, and the same intent is needed later as
        // the request that receiveResult matches the result to.
        Intent pick = shadowOf(a).peekNextStartedActivity();
        RegionActivity region = TestSupport.next(a, RegionActivity.class);
        // All three clicks go to the same list, which refills after each one: row 2 picks the
        // province, then row 1 the city, then row 1 the district, giving the three-part text
        // asserted below.
        for (int row : new int[] {2, 1, 1}) OldOwnerSupport.clickRow(region.findViewById(R.id.lv_province), row);
        // Handing the region's result back under the original intent lets the profile screen's
        // result handler see its own request code.
        shadowOf(a).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("广东省-深圳市-南山区", ((TextView) a.findViewById(R.id.tv_tl_contactregion)).getText().toString());
        // a nickname over ten characters is refused before anything is sent
        ((TextView) a.findViewById(R.id.et_userinfo_shownick)).setText("一二三四五六七八九十一");
        a.findViewById(R.id.bt_confirm).performClick();
        assertEquals(a.getString(R.string.tip_nickname_too_long), ShadowToast.getTextOfLatestToast());
        // No dialog has been shown at all, so the too-long nickname was caught before any request
        // could open one.
        assertNull(ShadowDialog.getLatestDialog());

        ((TextView) a.findViewById(R.id.et_userinfo_shownick)).setText("小明");
        // The female choice is saved as sex "2" on the server, as asserted below.
        a.findViewById(R.id.rb_userinfo_female).performClick();
        a.findViewById(R.id.rl_bir).performClick();
        // Yes is pressed on the date dialog without changing its date, so the birthday is read
        // from the screen afterwards rather than fixed in the test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the birthday text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String birthday = ((TextView) a.findViewById(R.id.tv_userinfo_bir)).getText().toString();
        // no number of drinkers yet: Yes takes the number that the picker shows
        a.findViewById(R.id.rl_userinfo_peodrink).performClick();
        // The picker's value is read while its dialog is still open, and the saved usercount must
        // equal it.
        int drinkers = ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.drinkpeople)).getValue();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.iv_userinfo_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_the_album_to_choose_btn).performClick();
        // The first result answers the album pick with a content URI, and the screen then starts
        // another activity for a result; that second result carries an 8x8 bitmap in its data
        // extra.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The newest row of the image queue is the one the bitmap result created, and its name
        // must become both the server's imageName and the stored photo.
        String avatar = new ImageQueueDao().getLatestOne().getImageName();
        a.findViewById(R.id.bt_confirm).performClick();
        // The screen finishes only once the save has been answered, so the wait covers the round
        // trip.
        assertTrue(waitUntil(a::isFinishing, 10));
        assertEquals(MySyncService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

        // The account is read back with the password stored in preferences, the same one the save
        // used.
        JSONObject user = stub("/api/account/details?username=" + phone + "&password=" + ps.getPassword()).getJSONObject("user");
        assertEquals("小明", user.getString("nickname"));
        assertEquals("2", user.getString("sex"));
        assertEquals("科技园2号", user.getString("address"));
        assertEquals(avatar, user.getString("imageName"));
        assertEquals(440305, user.getInt("area"));
        assertEquals(drinkers, user.getInt("usercount"));
        // The server keeps the birthday as a number, which must match DateUtils.getdaytime applied
        // to the date text that the screen showed.
        assertEquals(DateUtils.getdaytime(birthday), user.getLong("birthday"));
        assertEquals(birthday, ps.getBirthday());
        assertEquals("小明", ps.getUsernickname());
        assertEquals(avatar, ps.getUserPhoto());
    }
}
