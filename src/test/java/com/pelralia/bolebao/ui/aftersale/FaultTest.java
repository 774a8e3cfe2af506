/*
 * Tests the repair-order flow against the server. signedIn(HOME) creates an account with a home
 * address; bind ties units to it. list() opens FaultListActivity from MainActivity's drawer and
 * waits for a given row count. finish() fills the remaining form fields and submits. Results are
 * read back with orders(phone, 3), the order type these tests create, newest first. Order states
 * are moved on by /stub/order/advance, and the @After method unbinds every unit so its SN is free
 * for the next test.
 */
package com.pelralia.bolebao.ui.aftersale;

import static com.pelralia.bolebao.TestSupport.bind;
import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.PWD;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.back;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.camera;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.dialogMessage;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.edit;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.firstListedDevice;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.orders;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.pick;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.row;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.rows;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.served;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.signedIn;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tagName;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tapDialog;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tapRow;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.afterSale.FaultAcceptedActivity;
import com.pelralia.bolebao.ui.afterSale.FaultAppraiseActivity;
import com.pelralia.bolebao.ui.afterSale.FaultCompletedActivity;
import com.pelralia.bolebao.ui.afterSale.FaultListActivity;
import com.pelralia.bolebao.ui.afterSale.FaultPhenomenonActivity;
import com.pelralia.bolebao.ui.afterSale.FaultRepairActivity;
import com.pelralia.bolebao.ui.afterSale.ImageActivity;
import com.pelralia.bolebao.ui.afterSale.ScanGuideActivity;
import com.pelralia.bolebao.view.RatingBar;
import com.pelralia.bolebao.zxing.activity.CaptureActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Repair orders with photos, SN scan and the scan guide; their list and states (stand-in SNs BLB0000004, BLB0000005). */
@RunWith(RobolectricTestRunner.class)
public class FaultTest {
    /**
     * Profile pairs sent to api/account/set at sign-in. The three region codes turn into the area
     * text checked in the first test, using the region table signedIn loads.
     */
    private static final String[] HOME = {"nickname", "老李", "province", "440000", "city", "440300", "area", "440305", "address", "科技园1号"};

    @After
    public void giveUnitsBack() throws Exception {
        // Units bound in a test would otherwise stay tied to its account.
        TestSupport.unbindAll();
    }

    /**
     * Builds a fresh MainActivity on each call, so the list loads the server's current orders. The
     * wait allows up to 10 seconds for exactly the expected row count.
     */
    private static FaultListActivity list(int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_fault_repair).performClick();
        FaultListActivity list = next(main, FaultListActivity.class);
        assertTrue(waitUntil(() -> rows(list) == rows, 10));
        return list;
    }

    /** Phenomena ticked in FaultPhenomenonActivity (by position), a contact, the earliest day; then submit. */
    private static void finish(FaultRepairActivity r, String contact) {
        tapRow(r, R.id.fault_phenomenon);
        FaultPhenomenonActivity ph = next(r, FaultPhenomenonActivity.class);
        ListView items = ph.findViewById(R.id.fault_phenomenon_list);
        // Ticks phenomena 0 and 2 by position; the first test expects them joined with "、" in the
        // order's fault text.
        items.getAdapter().getView(0, null, items).findViewById(R.id.layout).performClick();
        items.getAdapter().getView(2, null, items).findViewById(R.id.layout).performClick();
        ph.findViewById(R.id.submit).performClick();
        // The phenomenon screen finishes on submit; back hands its result to the form.
        back(r, ph);
        edit(r, R.id.contact_man, contact);
        tapRow(r, R.id.order_time);
        // With no wheels given, pick only confirms the picker as shown, which keeps its initial
        // day.
        pick();
        r.onSubmit(null);
        // Submitting is asynchronous; the confirmation dialog appears once the server answers, and
        // its positive button finishes the form.
        assertTrue(waitUntil(() -> dialogMessage() != null, 10));
        tapDialog(R.id.ios_positive);
        assertTrue(r.isFinishing());
    }

    @Test
    public void repairsAreReportedWithPhotosAndScannedSn() throws Exception {
        String phone = signedIn(HOME);
        // Binds one unit with its SN, MAC and name, which later show up in the order and the list
        // row.
        bind(phone, "BLB0000005", "C89346A1B205", "厨房净水器");
        FaultListActivity list = list(0);
        // The device picker reads DeviceManager's list, so the test waits until the bound unit has
        // loaded.
        assertTrue(waitUntil(() -> DeviceManager.getInstance().getDevices().size() == 1, 10));
        list.findViewById(R.id.add).performClick(); // the empty list's own button
        FaultRepairActivity r = next(list, FaultRepairActivity.class);
        // Area text is built from HOME's region codes; the contact phone is the account's.
        assertEquals("广东省-深圳市-南山区", text(r, R.id.locate_area));
        assertEquals(phone, text(r, R.id.contact_phone));
        tapRow(r, R.id.fault_device);
        firstListedDevice();
        edit(r, R.id.fault_remark, "滴水不止");
        // two photos from the camera, each uploaded as it is taken
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each photo slot opens a bottom sheet; take_photo starts the camera, and camera()
            // writes a JPEG to the file the app asked for, then returns OK.
            r.findViewById(i == 0 ? R.id.upload_picture1 : R.id.upload_picture2).performClick();
            tapDialog(R.id.take_photo);
            camera(r);
            // The slot's tag holds the photo's path; its last segment is the name the upload uses.
            names[i] = tagName(r.findViewById(i == 0 ? R.id.upload_picture1 : R.id.upload_picture2));
        }
        // Uploads run in the background, so both names are polled on the image host for up to 10
        // seconds.
        assertTrue(waitUntil(() -> served(names[0]) && served(names[1]), 10));
        finish(r, "王先生");

        // another unit, its SN read by the scanner
        list.onAddFault(null);
        r = next(list, FaultRepairActivity.class);
        tapRow(r, R.id.fault_device);
        // Choosing "other" leaves the SN field to be filled, here by the scanner.
        tapDialog(R.id.other);
        r.findViewById(R.id.scan_img).performClick();
        Intent scan = shadowOf(r).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result is returned in the "result" extra and lands in the SN field.
        shadowOf(r).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "BLB0000004"));
        assertEquals("BLB0000004", text(r, R.id.SNcode));
        finish(r, "李女士");

        // Newest first: o[0] is the scanned unit's order, o[1] the photographed one.
        JSONObject[] o = orders(phone, 3);
        assertEquals("BLB0000004", o[0].getString("snCode"));
        assertEquals("其他", o[0].getString("deviceName"));
        assertEquals("C89346A1B205", o[1].getString("mac"));
        assertEquals("滴水不止", o[1].getString("description"));
        assertEquals(names[0], o[1].getJSONArray("images").getString(0));
        assertEquals(names[1], o[1].getJSONArray("images").getString(1));
        String[] phenomena = list.getResources().getStringArray(R.array.fault_phenomenon);
        assertEquals(phenomena[0] + "、" + phenomena[2], o[1].getString("fault"));

        // the list shows both; the first opens again with its photos from the image host
        list = list(2);
        assertEquals("厨房净水器", text(row(list, 1), R.id.service_name));
        row(list, 1).findViewById(R.id.service_content).performClick();
        r = next(list, FaultRepairActivity.class);
        // A reopened order's photos are tagged with image-host URLs ending in the uploaded names,
        // not local file paths.
        assertEquals("http://shuiji.bolebao.com/UploadedFile/" + names[1], r.findViewById(R.id.upload_picture2).getTag());
    }

    /** Orders the back office moves on: accepted (photos open), rated inline, deleted; a submitted one revoked. */
    @Test
    public void ordersGoThroughTheirStates() throws Exception {
        String phone = signedIn(HOME);
        String[] id = new String[2];
        for (int i = 0; i < 2; i++) {
            // Orders are created straight through the API; each reply carries the new order's id.
            id[i] = stub("/api/saleservice/add", "username", phone, "password", PWD, "type", "3", "name", "王先生", "phone", phone,
                    "province", "440000", "city", "440300", "area", "440305", "address", "科技园1号", "fault", "不出水",
                    "snCode", "BLB0000005", "deviceName", "其他", "description", "滴水", "imageName", "ad_welcome.png").getString("id");
        }
        // Advancing with a remark moves the newer order (row 0) to accepted.
        stub("/stub/order/advance", "id", id[1], "remark", "师傅明天上门");
        FaultListActivity list = list(2);
        assertEquals(list.getString(R.string.service_accepted), text(row(list, 0), R.id.service_status));
        row(list, 0).findViewById(R.id.service_content).performClick();
        FaultAcceptedActivity accepted = next(list, FaultAcceptedActivity.class);
        assertEquals("广东省深圳市南山区 科技园1号", text(accepted, R.id.contact_address));
        assertEquals("其他|滴水", text(accepted, R.id.fault_device_name) + "|" + text(accepted, R.id.fault_remark)); // the user's, not the back office's
        accepted.findViewById(R.id.image1).performClick();
        // Tapping a photo opens ImageActivity with the image host's URL for the stored name.
        assertEquals("http://images.example/UploadedFile/ad_welcome.png", next(accepted, ImageActivity.class).getIntent().getStringExtra("url"));

        // A second advance without a remark moves the same order on to the rating state.
        stub("/stub/order/advance", "id", id[1]);
        list = list(2);
        assertEquals(list.getString(R.string.service_appraise), text(row(list, 0), R.id.service_status));
        row(list, 0).findViewById(R.id.service_content).performClick();
        FaultAppraiseActivity appraise = next(list, FaultAppraiseActivity.class);
        ((RatingBar) appraise.findViewById(R.id.rating)).setStar(5);
        appraise.onSubmitAppraise(null);
        assertTrue(waitUntil(appraise::isFinishing, 10));

        list = list(2);
        View done = row(list, 0);
        // The list row shows the saved rating inline; delta 0 requires exactly 5.
        assertEquals(5f, ((RatingBar) done.findViewById(R.id.service_rating)).getStarCount(), 0);
        done.findViewById(R.id.service_content).performClick();
        // The completed screen shows the text for a five-star rating.
        assertEquals("非常好", text(next(list, FaultCompletedActivity.class), R.id.txt));
        done.findViewById(R.id.service_delete).performClick();
        tapDialog(R.id.ios_positive);
        // list is reassigned, so the lambdas below need this effectively final copy.
        FaultListActivity shown = list;
        assertTrue(waitUntil(() -> rows(shown) == 1, 10));
        // The remaining row is the older order, still only submitted, so it offers revoke instead
        // of delete.
        row(list, 0).findViewById(R.id.service_revoke).performClick();
        tapDialog(R.id.ios_positive);
        assertTrue(waitUntil(() -> rows(shown) == 0, 10));
        // Both deletion and revocation take the orders off the server, not just out of the list.
        assertEquals(0, orders(phone, 3).length);
    }

    /** The scan guide shows the server's hint; its chat gets the session's name (ResponseParser fills it with the sex code, "1") and phone. */
    @Test
    public void scanGuideOpensTheChat() throws Exception {
        String phone = signedIn(HOME);
        // The form is built directly; the scan guide needs no list or bound unit.
        FaultRepairActivity r = Robolectric.buildActivity(FaultRepairActivity.class).setup().get();
        r.findViewById(R.id.scan_img2).performClick();
        ScanGuideActivity guide = next(r, ScanGuideActivity.class);
        // The expected hint is fetched from the same endpoint the guide loads, and the guide's
        // text is polled until it matches.
        String hint = stub("/api/device/hint").getString("hint");
        assertTrue(waitUntil(() -> hint.equals(text(guide, R.id.content)), 10));
        guide.findViewById(R.id.online_consult).performClick();
        // The chat screen receives the user's details as a serializable map extra.
        Map<?, ?> info = (Map<?, ?>) next(guide, MQConversationActivity.class).getIntent().getSerializableExtra(MQConversationActivity.CLIENT_INFO);
        assertEquals("1", info.get("name"));
        assertEquals(phone, info.get("tel"));
    }

    /** Harmless mistakes the form checks: no device, then no SN for another unit. */
    @Test
    public void incompleteReportIsRefused() throws Exception {
        String phone = signedIn(HOME);
        FaultRepairActivity r = Robolectric.buildActivity(FaultRepairActivity.class).setup().get();
        // An empty form is checked for a device before anything else.
        r.onSubmit(null);
        assertEquals(r.getString(R.string.fault_device_hint), dialogMessage());
        tapDialog(R.id.ios_positive);
        tapRow(r, R.id.fault_device);
        // With "other" chosen but no SN, the next check fails on the SN.
        tapDialog(R.id.other);
        r.onSubmit(null);
        assertEquals(r.getString(R.string.fault_sncode_hint), dialogMessage());
        // Neither refused attempt reached the server as an order.
        assertEquals(0, orders(phone, 3).length);
    }
}
