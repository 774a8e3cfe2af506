/*
 * Drives the after-sale booking screens under Robolectric and checks what they send by reading
 * orders back from the endpoints that TestSupport.stub calls directly. Helpers chain the screens
 * in the order a user would: the drawer opens a list, the account's devices load, the form is
 * filled, and a confirmed submit closes it. Each helper waits for the asynchronous load it depends
 * on before touching the next view. Orders advanced through a stub endpoint are followed through
 * each status screen, and incomplete forms are checked for their refusal. A cursor subclass checks
 * that region pickers copy their rows before the loader closes them.
 */
package com.pelralia.bolebao.ui.aftersale;

import static com.pelralia.bolebao.TestSupport.bind;
import static com.pelralia.bolebao.TestSupport.next;
import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.PWD;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.dialogMessage;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.edit;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.firstListedDevice;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.orders;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.pick;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.row;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.rows;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.signedIn;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tapDialog;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.tapRow;
import static com.pelralia.bolebao.ui.aftersale.AfterSaleJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.EditText;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.afterSale.EvaluateActivity;
import com.pelralia.bolebao.ui.afterSale.FaultRepairActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveAcceptedActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveAppraiseActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveCompletedActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveListActivity;
import com.pelralia.bolebao.ui.userInfo.UserInfoActivity;
import com.pelralia.bolebao.view.RatingBar;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Install and move bookings, their list and states (stand-in SNs BLB0000004, BLB0000005). */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
    /**
     * Address fields as alternating keys and values for signedIn: province, city and area codes
     * plus a street line. The area code and street are what the install and move tests expect back
     * on the stored orders.
     */
    private static final String[] HOME = {"province", "440000", "city", "440300", "area", "440305", "address", "科技园1号"};

    /**
     * Runs after each test, passed or failed, so TestSupport.unbindAll can undo the bindings that
     * test made.
     */
    @After
    public void giveUnitsBack() throws Exception {
        TestSupport.unbindAll();
    }

    /** The list of one type as the drawer opens it, once loaded. */
    private static ReserveListActivity list(int menuId, int rows) {
        // A fresh main screen on every call, so a second call shows the list as reloaded from the
        // server rather than a screen already open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(menuId).performClick();
        // next() takes the ReserveListActivity that the drawer click started.
        ReserveListActivity list = next(main, ReserveListActivity.class);
        // Passes only once the loaded list holds exactly the given number of rows.
        assertTrue(waitUntil(() -> rows(list) == rows, 10));
        return list;
    }

    /** Waits until the home screen has listed the account's devices. */
    private static void devicesListed(int n) {
        // Callers wait here before fill, whose firstListedDevice choice depends on the devices
        // DeviceManager holds.
        assertTrue(waitUntil(() -> DeviceManager.getInstance().getDevices().size() == n, 10));
    }

    /** Fills the form as a user does: the device (listed, or another with its SN typed), the earliest day, a contact. */
    private static void fill(ReserveActivity r, String otherSn, String contact) {
        tapRow(r, R.id.device_name);
        // With no SN the account's first device is chosen; otherwise the other option is tapped
        // and the SN is typed into the field it reveals.
        if (otherSn == null) {
            firstListedDevice();
        } else {
            tapDialog(R.id.other);
            ((EditText) r.findViewById(R.id.SNcode)).setText(otherSn);
        }
        tapRow(r, R.id.reserve_time);
        pick();
        edit(r, R.id.contact_man, contact);
    }

    private static void submit(ReserveActivity r) {
        // Submits with a null view; success shows a dialog whose message must be
        // submit_success_msg.
        r.onSubmit(null);
        assertTrue(waitUntil(() -> r.getString(R.string.submit_success_msg).equals(dialogMessage()), 10));
        // Confirming that dialog must close the form, which the finishing check proves.
        tapDialog(R.id.ios_positive);
        assertTrue(r.isFinishing());
    }

    @Test
    public void installsAreBookedAndListed() throws Exception {
        // signedIn registers an account with HOME's address and returns the phone number that
        // orders later reads back by.
        String phone = signedIn(HOME);
        bind(phone, "BLB0000005", "C89346A1B205", "客厅净水器");
        // The list starts empty, so its empty view's own add button is used the first time and
        // onAddReserve the second.
        ReserveListActivity list = list(R.id.menu_reserve_install, 0);
        devicesListed(1);
        list.findViewById(R.id.add).performClick(); // the empty list's own button
        ReserveActivity r = next(list, ReserveActivity.class);
        // The area line is built from HOME's three codes as names joined with hyphens.
        assertEquals("广东省-深圳市-南山区", text(r, R.id.install_locate_area));
        fill(r, null, "王先生");
        submit(r);
        list.onAddReserve(null);
        r = next(list, ReserveActivity.class);
        // BLB0000004 is typed, not bound to the account, so the list later labels its device with
        // the generic other name.
        fill(r, "BLB0000004", "李女士");
        submit(r);

        // Reopening the list reloads it newest first: row 0 is the BLB0000004 booking and row 1
        // the first one.
        list = list(R.id.menu_reserve_install, 2);
        assertEquals(list.getString(R.string.service_submit), text(row(list, 0), R.id.service_status));
        assertEquals("其他", text(row(list, 0), R.id.service_device_name));
        assertEquals("客厅净水器", text(row(list, 1), R.id.service_device_name));
        // a submitted booking opens in its form again and can be changed
        row(list, 1).findViewById(R.id.service_content).performClick();
        r = next(list, ReserveActivity.class);
        assertEquals("王先生", text(r, R.id.contact_man));
        edit(r, R.id.contact_man, "王师傅");
        submit(r);
        // Type 1 is the install type. Two orders after the edit show that editing row 1 changed
        // the stored order instead of adding a third; o[0] is the newer booking.
        JSONObject[] o = orders(phone, 1);
        assertEquals(2, o.length);
        assertEquals("王师傅", o[1].getString("name"));
        assertEquals("BLB0000004", o[0].getString("snCode"));
        assertEquals("李女士", o[0].getString("name"));
        assertEquals("BLB0000005", o[1].getString("snCode"));
        assertEquals(phone, o[1].getString("phone"));
        // The stored area is HOME's area code as a number.
        assertEquals(440305, o[1].getInt("area"));
        assertEquals("科技园1号", o[1].getString("address"));
    }

    @Test
    public void moveIsBookedToANewSite() throws Exception {
        String phone = signedIn(HOME);
        bind(phone, "BLB0000005", "C89346A1B205", "客厅净水器");
        // The move menu opens the same list activity for the move type, whose orders are read back
        // with type 2.
        ReserveListActivity list = list(R.id.menu_reserve_move, 0);
        devicesListed(1);
        list.onAddReserve(null);
        ReserveActivity r = next(list, ReserveActivity.class);
        assertEquals(r.getString(R.string.reserve_move_device), text(r, R.id.title));
        fill(r, null, "王先生");
        // The destination picker can be used only after the form's region data has loaded, so the
        // private regionsLoaded flag is read by reflection.
        assertTrue(waitUntil(() -> ReflectionHelpers.<Boolean>getField(r, "regionsLoaded"), 5));
        tapRow(r, R.id.install_locate_area);
        // Three names select province, city and district by name in the picker's three wheels.
        pick("浙江省", "杭州市", "西湖区");
        edit(r, R.id.install_detail_address, "文三路1号");
        submit(r);

        // The source address keeps HOME's codes while the to-fields carry the picked destination's
        // province and district codes and the typed street.
        JSONObject o = orders(phone, 2)[0];
        assertEquals(440305, o.getInt("area"));
        assertEquals("科技园1号", o.getString("address"));
        assertEquals(330000, o.getInt("toprovince"));
        assertEquals(330106, o.getInt("toarea"));
        assertEquals("文三路1号", o.getString("toaddress"));
    }

    /** Orders the back office moves on show in their state; rated, deleted and revoked from the list. */
    @Test
    public void ordersGoThroughTheirStates() throws Exception {
        String phone = signedIn(HOME);
        String[] id = new String[3];
        for (int i = 0; i < 3; i++) {
            // Creates three install orders straight through the API rather than the form, each
            // with its own street number, and keeps their ids.
            id[i] = stub("/api/saleservice/add", "username", phone, "password", PWD, "type", "1", "name", "王先生", "phone", phone,
                    "province", "440000", "city", "440300", "area", "440305", "address", "科技园" + i + "号",
                    "snCode", "BLB0000004", "deviceName", "客厅净水器").getString("id");
        }
        // Each advance moves one order one state forward. Order 0 stays submitted, order 1 moves
        // one step to accepted, and order 2 moves two steps to awaiting a rating.
        stub("/stub/order/advance", "id", id[1]);
        stub("/stub/order/advance", "id", id[2]);
        stub("/stub/order/advance", "id", id[2]);
        ReserveListActivity list = list(R.id.menu_reserve_install, 3); // newest first: 2, 1, 0
        // Row 0 is order 2 and row 1 is order 1, as the list is newest first.
        assertEquals(list.getString(R.string.service_appraise), text(row(list, 0), R.id.service_status));
        assertEquals(list.getString(R.string.service_accepted), text(row(list, 1), R.id.service_status));

        row(list, 1).findViewById(R.id.service_content).performClick();
        ReserveAcceptedActivity accepted = next(list, ReserveAcceptedActivity.class);
        // The accepted screen joins the area names without hyphens, then a space and the street.
        assertEquals("广东省深圳市南山区 科技园1号", text(accepted, R.id.install_address));

        row(list, 0).findViewById(R.id.service_content).performClick();
        ReserveAppraiseActivity appraise = next(list, ReserveAppraiseActivity.class);
        // Only an order awaiting a rating opens the appraise screen, whose evaluate button leads
        // to the rating form.
        appraise.findViewById(R.id.evaluate).performClick();
        EvaluateActivity evaluate = next(appraise, EvaluateActivity.class);
        ((RatingBar) evaluate.findViewById(R.id.rating)).setStar(4);
        ((EditText) evaluate.findViewById(R.id.appraise_text)).setText("师傅很准时");
        evaluate.findViewById(R.id.submit).performClick();
        // Rating is submitted asynchronously; the form finishing marks success.
        assertTrue(waitUntil(evaluate::isFinishing, 10));

        // A fresh list reload shows the rated order, still row 0, as completed with its four
        // stars.
        list = list(R.id.menu_reserve_install, 3);
        View done = row(list, 0);
        assertEquals(list.getString(R.string.service_completed), text(done, R.id.service_status));
        // The star count is a float, compared with zero tolerance.
        assertEquals(4f, ((RatingBar) done.findViewById(R.id.rating)).getStarCount(), 0);
        done.findViewById(R.id.service_content).performClick();
        ReserveCompletedActivity completed = next(list, ReserveCompletedActivity.class);
        assertEquals("师傅很准时", text(completed, R.id.appraise_text));

        // Deleting needs the confirm dialog before the row disappears.
        done.findViewById(R.id.service_delete).performClick();
        tapDialog(R.id.ios_positive);
        // The lambdas need an effectively final reference, and list was reassigned, so it is
        // copied into shown.
        ReserveListActivity shown = list;
        assertTrue(waitUntil(() -> rows(shown) == 2, 10));
        // After the deletion row 1 is order 0, still submitted, whose row offers revoke.
        row(list, 1).findViewById(R.id.revoke).performClick(); // only a submitted order can be revoked
        tapDialog(R.id.ios_positive);
        assertTrue(waitUntil(() -> rows(shown) == 1, 10));
        // Only order 1, the accepted one, is left on the server.
        JSONObject[] left = orders(phone, 1);
        assertEquals(1, left.length);
        assertEquals(id[1], left[0].getString("id"));
    }

    /** Harmless mistakes the screens check: no device, no contact, no stars. */
    @Test
    public void incompleteBookingAndRatingAreRefused() throws Exception {
        String phone = signedIn(HOME);
        // Built directly rather than through the list, so no device is chosen and submit fails on
        // the device first.
        ReserveActivity r = Robolectric.buildActivity(ReserveActivity.class).setup().get();
        r.onSubmit(null);
        assertEquals(r.getString(R.string.device_hint), dialogMessage());
        tapDialog(R.id.ios_positive);
        // With a device and time set but no contact, the next check the form reaches is the
        // contact.
        tapRow(r, R.id.device_name);
        tapDialog(R.id.other);
        ((EditText) r.findViewById(R.id.SNcode)).setText("BLB0000005");
        tapRow(r, R.id.reserve_time);
        pick();
        r.onSubmit(null);
        assertEquals(r.getString(R.string.contact_man_hint), dialogMessage());

        // The rating screen is opened with an order id and type as extras; text is typed but no
        // star is set.
        EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class,
                new android.content.Intent().putExtra("mId", "1").putExtra("type", 1)).setup().get();
        ((EditText) e.findViewById(R.id.appraise_text)).setText("好");
        e.findViewById(R.id.submit).performClick();
        assertEquals(e.getString(R.string.service_appraise_empty_err), ShadowToast.getTextOfLatestToast());
        // Neither refused submission created an order.
        assertEquals(0, orders(phone, 1).length);
    }

    /**
     * Region rows as a loader hands them over: it closes them when it delivers its next load (a tap on a
     * location field restarts it), and a closed cursor can't be read. Another thread reads them only after that.
     */
    private static final class LoaderRows extends MatrixCursor {
        /**
         * Captured at construction, so the constructing thread counts as the loader and its reads
         * never wait.
         */
        private final Thread loaderThread = Thread.currentThread();
        /**
         * Released once by close, letting reads waiting on other threads go ahead.
         */
        private final CountDownLatch closed = new CountDownLatch(1);

        LoaderRows(String... names) {
            // Columns the region readers look up by name; every row has id 0, parentId 1 and area
            // code 0, so only the name differs.
            super(new String[]{"_id", "parentId", "areaCode", "name"});
            for (String name : names) {
                addRow(new Object[]{0, 1, 0, name});
            }
        }

        @Override
        public int getCount() {
            try {
                // A read from any other thread is held until close or five seconds, so a screen
                // that reads on a background thread sees the cursor already closed.
                if (Thread.currentThread() != loaderThread) closed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            // A read after close fails loudly instead of returning rows the loader has released.
            if (isClosed()) throw new IllegalStateException("the loader has closed these rows");
            return super.getCount();
        }

        @Override
        public void close() {
            // The latch is counted down only after the cursor is closed, so a woken reader always
            // finds isClosed true.
            super.close();
            closed.countDown();
        }
    }

    /** Each screen with region pickers builds them from the rows that were handed over, though the loader then closed them. */
    @Test
    public void regionRowsAreReadBeforeTheLoaderClosesThem() throws Exception {
        signedIn(HOME);
        List<String> names = Arrays.asList("浙江省", "广东省");
        // The three screens name their region callbacks differently, hence the branch on the
        // screen's type below.
        for (Class<? extends Activity> screen : Arrays.asList(ReserveActivity.class, FaultRepairActivity.class, UserInfoActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            // Waits for the screen's own first region load to finish, so the rows handed over next
            // aren't mixed with it.
            assertTrue(screen.getSimpleName(), waitUntil(() -> !ReflectionHelpers.<Boolean>getField(a, "loadingRegions")
                    && !ReflectionHelpers.<List<String>>getField(a, "provinceNames").isEmpty(), 10));
            LoaderRows rows = new LoaderRows(names.toArray(new String[0]));
            if (a instanceof UserInfoActivity) {
                ((UserInfoActivity) a).onRegionCursorLoaded(null, rows);
            } else if (a instanceof FaultRepairActivity) {
                ((FaultRepairActivity) a).loadRegionsFromCursor(null, rows);
            } else {
                ((ReserveActivity) a).loadRegionsFromCursor(null, rows);
            }
            // Closing right after the callback returns acts as the loader does; a screen that
            // copied the names synchronously passes, and one that reads later on another thread
            // hits the exception.
            rows.close();
            // The province list must end up exactly the two names given, in order.
            assertTrue(screen.getSimpleName(), waitUntil(() -> !ReflectionHelpers.<Boolean>getField(a, "loadingRegions")
                    && names.equals(ReflectionHelpers.getField(a, "provinceNames")), 10));
        }
    }
}
