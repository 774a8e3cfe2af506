/*
 * Exercises UserInfoActivity, the profile screen: editing each field through text boxes, dialogs
 * and wheel pickers, setting the avatar, and saving to the server. The AfterSaleJobs helpers sign
 * an account in (signedIn, optionally with stored profile pairs), drive dialogs and pickers, and
 * read the saved profile back with profile(phone). The avatar's file name is read from the photo
 * view's tag with tagName, and served(name) is polled until the server has that file. Gallery is
 * registered under the media authority so the gallery screen finds exactly one picture. A save
 * counts as accepted once the screen is finishing.
 */
package com.pelralia.bolebao.ui.userinfo;

import static com.pelralia.bolebao.TestSupport.idle;
import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.back;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.camera;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.dialogMessage;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.edit;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.pick;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.profile;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.served;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.signedIn;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tapDialog;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tagName;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tapRow;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.server.RegionService;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.PictureActivity;
import com.pelralia.bolebao.ui.picture.PictureDetailActivity;
import com.pelralia.bolebao.ui.picture.SelectPictureActivity;
import com.pelralia.bolebao.ui.userInfo.UserInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The profile, from the drawer: fields, pickers, avatar upload, save. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void everyFieldIsEditedAndSaved() throws Exception {
        // A fresh account with an empty profile; the last test relies on its nickname being "".
        String phone = signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_user_info).performClick();
        UserInfoActivity ui = next(main, UserInfoActivity.class);
        assertEquals(phone, text(ui, R.id.userinfo_account));

        edit(ui, R.id.userinfo_nick_name, "小王");
        edit(ui, R.id.userinfo_detail_address, "文三路1号");
        tapRow(ui, R.id.userinfo_sex);
        // The women choice is shown as 女 and saved as sex "2".
        tapDialog(R.id.sex_women);
        tapRow(ui, R.id.userinfo_birthday);
        // Month is 1-based here: 1990, 1, 15 is saved as 15 January 1990 (see the birthday check
        // below).
        pick(1990, 1, 15);
        tapRow(ui, R.id.userinfo_person_num);
        pick("2");
        // regionsReady is a private field of the screen that the region table sets. The region row
        // is tapped only after it turns true.
        assertTrue(waitUntil(() -> ReflectionHelpers.<Boolean>getField(ui, "regionsReady"), 5)); // read in on a worker
        tapRow(ui, R.id.userinfo_region);
        // The chosen names are shown joined and saved as the codes 330000, 330100 and 330106.
        pick("浙江省", "杭州市", "西湖区");
        assertEquals("女", text(ui, R.id.userinfo_sex));
        assertEquals("浙江省杭州市西湖区", text(ui, R.id.userinfo_region));

        // avatar from the camera: it writes where the app asked, and the picture goes up to image/upload
        ui.findViewById(R.id.userinfo_photo).performClick();
        tapDialog(R.id.take_photo);
        camera(ui);
        // The tag holds the name the picture is uploaded under. The save below must store this
        // same name.
        String name = tagName(ui.findViewById(R.id.userinfo_photo));
        assertTrue(waitUntil(() -> served(name), 10));

        ui.onSave(null);
        // The screen finishes only after a successful save, so isFinishing marks the server's
        // acceptance.
        assertTrue(waitUntil(ui::isFinishing, 10));
        JSONObject p = profile(phone);
        assertEquals("小王", p.getString("nickname"));
        assertEquals("2", p.getString("sex"));
        assertEquals(2, p.getInt("usercount"));
        // Parsed in the default time zone, so the expected millis match a birthday the app derived
        // in the same zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-01-15").getTime(), p.getLong("birthday"));
        assertEquals(330000, p.getInt("province"));
        assertEquals(330100, p.getInt("city"));
        assertEquals(330106, p.getInt("area"));
        assertEquals("文三路1号", p.getString("address"));
        assertEquals(name, p.getString("imageName"));
    }

    /** The stored profile is shown even when the region table is not there yet; the avatar is swapped. */
    @Test
    public void storedProfileIsShownAndAvatarReplaced() throws Exception {
        // The stored region codes 440000, 440300 and 440305 must come out as 广东省深圳市南山区, and
        // usercount 3 as 3人.
        String phone = signedIn("nickname", "老李", "usercount", "3", "province", "440000", "city", "440300", "area", "440305",
                "address", "科技园1号", "birthday", "631152000000", "imageName", "ad_welcome.png");
        Application app = RuntimeEnvironment.getApplication();
        LocalDataDao.deleteAllRegions(app); // e.g. the fetch at launch failed
        File picture = new File(app.getFilesDir(), "beach.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A real 800 by 600 JPEG is written so the gallery and preview screens have a
            // decodable file.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Gallery reads this static path on each query, so it is set before the provider is
        // registered.
        Gallery.path = picture.getPath();
        // media is the MediaStore authority, so the app's image queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");

        UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("老李", text(ui, R.id.userinfo_nick_name));
        assertEquals("3人", text(ui, R.id.userinfo_person_num));
        // the screen has the table fetched itself, then shows the region
        Intent[] fetch = new Intent[1];
        // A one-element array lets the lambda store the intent, because lambdas capture only
        // effectively final locals.
        assertTrue(waitUntil(() -> (fetch[0] = shadowOf(app).getNextStartedService()) != null, 5));
        // Robolectric does not run started services, so RegionService is created here from the
        // intent the screen sent.
        Robolectric.buildService(RegionService.class, fetch[0]).create();
        assertTrue(waitUntil(() -> "广东省深圳市南山区".equals(text(ui, R.id.userinfo_region)), 10));

        // the avatar comes from the image host; PictureActivity deletes it
        ImageView photo = ui.findViewById(R.id.userinfo_photo);
        // The tag is the image host's UploadedFile path plus the stored imageName.
        assertEquals("http://uploads.example/UploadedFile/ad_welcome.png", photo.getTag());
        photo.performClick();
        PictureActivity shown = next(ui, PictureActivity.class);
        shown.findViewById(R.id.delete).performClick();
        back(ui, shown);
        // After PictureActivity deletes the avatar and returns, the tag is null.
        assertNull(photo.getTag());
        // then one from the gallery
        photo.performClick();
        tapDialog(R.id.choose_photo);
        SelectPictureActivity gallery = next(ui, SelectPictureActivity.class);
        GridView grid = gallery.findViewById(R.id.gv_pictures);
        // Clicks the view for position 0, the single picture Gallery lists.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gallery.findViewById(R.id.tv_preview).performClick();
        PictureDetailActivity preview = next(gallery, PictureDetailActivity.class);
        preview.findViewById(R.id.tv_detail_complete).performClick();
        // back() returns each result in turn: the preview to the gallery, then the gallery to the
        // profile.
        back(gallery, preview);
        back(ui, gallery);
        String name = tagName(photo);

        ui.onSave(null);
        assertTrue(waitUntil(ui::isFinishing, 10));
        assertEquals(name, profile(phone).getString("imageName"));
        // The region was not touched, so the stored area code 440305 is saved unchanged.
        assertEquals(440305, profile(phone).getInt("area"));
    }

    /** A harmless mistake: saving without the required fields is refused with a note. */
    @Test
    public void incompleteProfileIsNotSaved() throws Exception {
        String phone = signedIn();
        UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        edit(ui, R.id.userinfo_nick_name, "小张");
        ui.onSave(null);
        // Only the nickname is set, so saving shows userinfo_no_save instead of sending.
        assertEquals(ui.getString(R.string.userinfo_no_save), dialogMessage());
        // Even after idling, the screen stays open and the server still has an empty nickname.
        idle(1);
        assertFalse(ui.isFinishing());
        assertEquals("", profile(phone).getString("nickname"));
    }

    /** The device's picture store (MediaStore) with one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before registration and read by query.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri, projection, selection or sort, returns one row
            // holding only the DATA column.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        /**
         * Nothing but query is supported: the type is null, and insert, delete and update change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
