/*
 * Covers three after-sale flows: install, move and repair. Each is driven through its list screen,
 * its booking form and the screens that a booked row opens, and the server's saleservice list is
 * read back to check what was stored. signedIn fills in the profile address and region codes that
 * the forms use. orders queries one list type, where 1 is install, 2 is move and 3 is repair as
 * used here. pickDate accepts a date dialog's default. An empty list opens the booking form on its
 * own. A list reloads when its activity is paused and resumed, which each test relies on after
 * moving a booking along through /stub/order/advance.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.db.ImageQueueDao;
import com.pelralia.bolebao.service.MySyncService;
import com.pelralia.bolebao.storage.PreferenceStorage;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** After-sale bookings (install, repair): book, list, confirm and edit, delete, accepted, rate. */
@RunWith(RobolectricTestRunner.class)
public class OldOrderTest {

    /** Signed in with a profile address and region, as the old sign-in's profile sync leaves them. */
    private static String signedIn() throws Exception {
        String phone = OldSignedInSupport.signedIn();
        PreferenceStorage ps = new PreferenceStorage(RuntimeEnvironment.getApplication());
        ps.setUserAddress("科技园1号");
        ps.setUserArea("广东省-深圳市-南山区");
        // The province, city and county are stored as numeric codes. The move test expects the
        // county code back as the booking's area.
        ps.setUserpro(440000);
        ps.setUsercity(440300);
        ps.setUserxian(440305);
        return phone;
    }

    private static JSONArray orders(String phone, int type) throws Exception {
        // Reads the server's list for one booking type. The query carries the phone number and a
        // fixed password parameter.
        return stub("/api/saleservice/list?type=" + type + "&username=" + phone + "&password=e14fcd72fc01736928c70c08a0328de5").getJSONArray("list");
    }

    private static ListView list(Activity a, int id) {
        // The list sits inside a refresh wrapper under the android.R.id.list id.
        return a.findViewById(id).findViewById(android.R.id.list);
    }

    /**
     * Opens the date row's dialog and confirms the date it shows by default. Idling then lets the
     * chosen date reach the form.
     */
    private static void pickDate(Activity add, int row) {
        add.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installBookedConfirmedDeleted() throws Exception {
        String phone = signedIn();
        ActivityController<OrderInstallActivity> c = Robolectric.buildActivity(OrderInstallActivity.class).setup();
        OrderInstallActivity orders = c.get();
        // an empty list opens the booking form on its own
        assertTrue(waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null, 10));
        // Each pass fills one form. The first form was opened by the empty list, and the second by
        // the add button at the end of the pass before.
        for (String name : new String[] {"张三", "李四"}) {
            AddOrderInstallActivity add = TestSupport.next(orders, AddOrderInstallActivity.class);
            ((TextView) add.findViewById(R.id.et_tl_contactname)).setText(name);
            // no date picked yet, then a short phone number: each is refused with a hint
            add.findViewById(R.id.bt_install_confirm).performClick();
            // With no date picked, the tip_no_infomation hint is shown.
            assertEquals(add.getString(R.string.tip_no_infomation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            pickDate(add, R.id.rl_install_ordertime);
            ((TextView) add.findViewById(R.id.et_tl_contactphone)).setText("1380013");
            add.findViewById(R.id.bt_install_confirm).performClick();
            // A seven-digit phone number is refused with the tip_invalid_phoneNum hint.
            assertEquals(add.getString(R.string.tip_invalid_phoneNum), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ((TextView) add.findViewById(R.id.et_tl_contactphone)).setText(phone);
            add.findViewById(R.id.bt_install_confirm).performClick();
            // a second tap before the reply books nothing more
            assertFalse(add.findViewById(R.id.bt_install_confirm).isEnabled());
            // The form closes once the server has taken the booking.
            assertTrue(waitUntil(add::isFinishing, 10));
            // In the last pass this opens a third form that is never used. The call below drops
            // it.
            orders.findViewById(R.id.iv_order_install_add).performClick();
        }
        // Drops the unused started form, so later next() calls see the screens opened by rows.
        shadowOf(orders).getNextStartedActivity();
        // Pausing and resuming reloads the list from the server.
        c.pause().resume();
        ListView lv = list(orders, R.id.lv_order_install);
        assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10));
        assertEquals(2, orders(phone, 1).length());

        // a booking still waiting is opened for editing and confirmed again
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.contentLayout).performClick();
        // Row 0 holds the second booking, so the list shows the newest booking first.
        OrderConfirmActivity confirm = TestSupport.next(orders, OrderConfirmActivity.class);
        assertEquals("李四", ((TextView) confirm.findViewById(R.id.et_tl_contactname)).getText().toString());
        ((TextView) confirm.findViewById(R.id.et_tl_contactname)).setText("李四光");
        confirm.findViewById(R.id.bt_install_confirm).performClick();
        assertTrue(waitUntil(confirm::isFinishing, 10));
        // The edit is saved to the same booking on the server rather than added as a new one.
        assertEquals("李四光", orders(phone, 1).getJSONObject(0).getString("name"));

        // Deleting row 1 removes the first booking after confirmation.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_afsales_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> lv.getAdapter().getCount() == 1, 10));
        assertEquals(1, orders(phone, 1).length());
    }

    @Test
    public void moveBookedToAnotherRegionAndShownAccepted() throws Exception {
        String phone = signedIn();
        // The region data from the stub is stored in preferences as a JSON string before the
        // region picker opens.
        new PreferenceStorage(RuntimeEnvironment.getApplication()).setUserRegion(stub("/api/saleservice/region").toString());
        ActivityController<OrderMoveInstallActivity> c = Robolectric.buildActivity(OrderMoveInstallActivity.class).setup();
        OrderMoveInstallActivity orders = c.get();
        assertTrue(waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null, 10));
        AddOrderMoveInstallActivity add = TestSupport.next(orders, AddOrderMoveInstallActivity.class);
        ((TextView) add.findViewById(R.id.et_tl_contactname)).setText("赵六");
        pickDate(add, R.id.rl_move_install_ordertime);
        ((TextView) add.findViewById(R.id.et_move_install_add)).setText("文三路8号");
        // the new address's region: province, city, county
        add.findViewById(R.id.rl_moveinstall_region).performClick();
        // The started intent is peeked rather than taken, so it can be handed back with the
        // picker's result. Robolectric does not deliver results on its own.
        Intent pick = shadowOf(add).peekNextStartedActivity();
        RegionActivity region = TestSupport.next(add, RegionActivity.class);
        ListView levels = region.findViewById(R.id.lv_province);
        // All three levels are picked on the same list view: province row 3, then city row 0, then
        // county row 1.
        for (int row : new int[] {3, 0, 1}) OldOwnerSupport.clickRow(levels, row);
        // The picker's result code and intent are delivered to the form by hand.
        shadowOf(add).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        add.findViewById(R.id.bt_moveinstall_confirm).performClick();
        assertTrue(waitUntil(add::isFinishing, 10));
        JSONObject order = orders(phone, 2).getJSONObject(0);
        // The destination area comes from the picked region, and the origin area comes from the
        // profile's county code.
        assertEquals(330106, order.getInt("toarea"));
        assertEquals(440305, order.getInt("area"));
        // The origin address is the profile address, and the destination is the typed one.
        assertEquals("科技园1号>文三路8号", order.getString("address") + ">" + order.getString("toaddress"));

        // The pending started activity is dropped so that next() picks up the screen opened by the
        // row.
        shadowOf(orders).getNextStartedActivity();
        c.pause().resume();
        ListView lv = list(orders, R.id.lv_order_moveinstall);
        assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.contentLayout).performClick();
        View confirm = TestSupport.next(orders, OrderConfirmActivity.class).getWindow().getDecorView();
        int[] shown = {R.id.tv_con_chaijidizhi, R.id.et_install_add, R.id.tv_con_zhuangzhi, R.id.et_confirminstall_add};
        StringBuilder rows = new StringBuilder();
        for (int id : shown) rows.append(((TextView) confirm.findViewById(id)).getText()).append(' ');
        // The confirm screen lists the removal address and then the install address, each with its
        // label.
        assertEquals("拆机地址 科技园1号 装机地址 文三路8号 ", rows.toString());

        // Advancing the booking one step makes its row open AcceptActivity instead of the confirm
        // screen.
        stub("/stub/order/advance", "id", order.getString("id"));
        c.pause().resume();
        assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.contentLayout).performClick();
        AcceptActivity accept = TestSupport.next(orders, AcceptActivity.class);
        assertEquals("文三路8号", ((TextView) accept.findViewById(R.id.tv_install_add)).getText().toString());
        assertEquals("浙江省-杭州市-西湖区", ((TextView) accept.findViewById(R.id.tv_tl_contactregion)).getText().toString());
        // AcceptActivity shows the old address in the tv_trouble_description field.
        assertEquals("科技园1号", ((TextView) accept.findViewById(R.id.tv_trouble_description)).getText().toString());
    }

    @Test
    public void repairWithPhotoAcceptedAndRated() throws Exception {
        String phone = signedIn();
        ActivityController<OrderRepairsActivity> c = Robolectric.buildActivity(OrderRepairsActivity.class).setup();
        OrderRepairsActivity orders = c.get();
        assertTrue(waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null, 10));
        AddOrderRepairsActivity add = TestSupport.next(orders, AddOrderRepairsActivity.class);
        ((TextView) add.findViewById(R.id.et_tl_contactname)).setText("王五");
        // The repair form reuses the move form's date row id.
        pickDate(add, R.id.rl_move_install_ordertime);
        add.findViewById(R.id.rl_selecttrouble).performClick();
        Intent pick = shadowOf(add).peekNextStartedActivity();
        TroubleActivity trouble = TestSupport.next(add, TroubleActivity.class);
        // The first listed fault is picked. The booking's fault is later expected to be the
        // loushui_baojing text.
        OldOwnerSupport.clickRow(trouble.findViewById(R.id.lv_troubleselect), 0);
        shadowOf(add).receiveResult(pick, shadowOf(trouble).getResultCode(), shadowOf(trouble).getResultIntent());
        ((TextView) add.findViewById(R.id.et_addairs_description)).setText("机器一直漏水");
        // a photo from the album, cropped
        add.findViewById(R.id.iv_reppic1).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.from_the_album_to_choose_btn).performClick();
        // The album result carries a content Uri. Handling it starts the crop activity.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(add).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result returns an 8 by 8 bitmap in the data extra. Its file name is then read
        // from the ImageQueueDao queue.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        String photo = new ImageQueueDao().getLatestOne().getImageName();
        add.findViewById(R.id.bt_moveinstall_confirm).performClick();
        assertTrue(waitUntil(add::isFinishing, 10));
        // Submitting starts MySyncService. Robolectric only records that intent, so the service is
        // built and started from it below.
        Intent sync = shadowOf(add).getNextStartedService();
        assertEquals(MySyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(MySyncService.class, sync).create().startCommand(0, 1);
        // The image queue is empty once the upload has gone through.
        assertTrue(waitUntil(() -> new ImageQueueDao().getLatestOne() == null, 10));
        // The uploaded file can be fetched from the local server under its queued name.
        HttpURLConnection up = (HttpURLConnection) new URL("http://127.0.0.1/UploadedFile/" + photo).openConnection();
        assertEquals(200, up.getResponseCode());
        JSONObject order = orders(phone, 3).getJSONObject(0);
        assertEquals(photo, order.getJSONArray("images").getString(0));
        assertEquals(trouble.getString(R.string.loushui_baojing), order.getString("fault"));

        // accepted by the back office with a remark, then done: shown, then rated four stars
        stub("/stub/order/advance", "id", order.getString("id"), "remark", "师傅明天上午上门");
        // The repair list uses the lv_order_moveinstall id.
        ListView lv = list(orders, R.id.lv_order_moveinstall);
        shadowOf(orders).getNextStartedActivity();
        c.pause().resume();
        // After an advance with a remark, the reloaded row opens AcceptActivity, which shows that
        // remark.
        assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.contentLayout).performClick();
        AcceptActivity accept = TestSupport.next(orders, AcceptActivity.class);
        assertEquals("师傅明天上午上门", ((TextView) accept.findViewById(R.id.tv_service_remark)).getText().toString());
        // A second advance marks the booking as done, so its row opens CommentActivity.
        stub("/stub/order/advance", "id", order.getString("id"));
        c.pause().resume();
        assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.contentLayout).performClick();
        CommentActivity comment = TestSupport.next(orders, CommentActivity.class);
        View stars = comment.findViewById(R.id.custom_ratingbar);
        // The touch lands at 70% of the bar's width, which the test expects to count as four
        // stars.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 5, 0));
        ((TextView) comment.findViewById(R.id.et_comment)).setText("很好");
        // Submitting the comment finishes the screen once the server accepts it.
        comment.findViewById(R.id.rl_comment1).performClick();
        assertTrue(waitUntil(comment::isFinishing, 10));
        order = orders(phone, 3).getJSONObject(0);
        assertEquals(4, order.getInt("state"));
        // The stored booking reaches state 4 with a score of 80 for four stars.
        assertEquals(80, order.getInt("score"));
    }
}
