/*
 * Checks the device screen's charts and sharing under Robolectric, comparing what the screens show
 * with the same data fetched from the server through TestSupport.stub. dashboard signs in, binds
 * BLB0000001, loads the profile and opens the device screen; both tests start there. It also sets
 * the phone field that series and the score queries reuse, so it must run before them.
 */
package com.pelralia.bolebao.ui.device;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.device.DeviceJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.ChartConlusionActivity;
import com.pelralia.bolebao.ui.DeviceActivity;
import com.pelralia.bolebao.view.LineChartView;
import com.pelralia.bolebao.view.WaterAnalyzeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Charts and share, from the dashboard of BLB0000001. */
@RunWith(RobolectricTestRunner.class)
public class ChartShareTest {
    private String phone;

    @After
    public void free() throws Exception {
        TestSupport.unbindAll();
    }

    private DeviceActivity dashboard() throws Exception {
        phone = DeviceJobs.signedIn(true);
        TestSupport.bind(phone, "BLB0000001", "C89346000001", "客厅");
        // The wait below needs the profile fetched; the share test later reads the score from the
        // same connection info.
        NetworkApi.fetchUserProfile(this);
        assertTrue(waitUntil(() -> SessionManager.getInstance().getConnectionInfo() != null, 5));
        Intent open = new Intent().putExtra("snCode", "BLB0000001").putExtra("mac", "C89346000001");
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, open).setup().get();
        // The device screen is ready once its name has loaded.
        assertTrue(until(() -> ((TextView) device.findViewById(R.id.device_name)).getText().length() > 0, 5));
        return device;
    }

    /** The month's series as the server keeps it: key per day, 31 days. */
    private List<Integer> series(String month, String key) throws Exception {
        // One entry per day of the month; each entry is an object holding the requested key.
        JSONArray data = stub("/api/device/chart", "username", phone, "password", DeviceJobs.PWD, "sncode", "BLB0000001",
                "time", month).getJSONArray("data");
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) values.add(data.getJSONObject(i).getInt(key));
        return values;
    }

    /**
     * Averages only the non-zero values with integer division; [0, 100, 150, 0] gives 250 / 2 =
     * 125, and all zeros give 0 instead of dividing by zero.
     */
    private static int mean(List<Integer> values) {
        int sum = 0, n = 0;
        for (int v : values) if (v != 0) { sum += v; n++; }
        return n == 0 ? 0 : sum / n;
    }

    @Test
    public void chartsShowTheMonthAndItsConclusion() throws Exception {
        DeviceActivity device = dashboard();
        device.onMore(device.findViewById(R.id.device_name));
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.chart_conclusion).performClick();
        Intent open = shadowOf(device).getNextStartedActivity();
        ChartConlusionActivity chart = Robolectric.buildActivity(ChartConlusionActivity.class, open).setup().get();
        Calendar now = Calendar.getInstance();
        // Year and zero-padded month; Calendar months start at 0, hence the +1, so March gives
        // 2024-03 style text.
        String month = String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        TextView cityMean = (TextView) chart.findViewById(R.id.chart_city_water_mean_value);
        assertTrue(waitUntil(() -> cityMean.getText().length() > 0, 5));
        List<Integer> city = series(month, "waterTDS");
        assertEquals(city, ((LineChartView) chart.findViewById(R.id.city_water_chart)).getValues());
        assertEquals(mean(city) + "ppm", cityMean.getText().toString());
        // The screen shows the same month with a dot instead of the hyphen.
        assertEquals(month.replace("-", "."), ((TextView) chart.findViewById(R.id.city_water_month)).getText().toString());
        assertEquals(mean(series(month, "dWaterTDS")) + "ppm", ((TextView) chart.findViewById(R.id.chart_purified_water_mean_value)).getText().toString());
        // Today's score is the entry at index DAY_OF_MONTH - 1, as days count from 1.
        int today = series(month, "health").get(now.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals("今日积分：" + today, ((TextView) chart.findViewById(R.id.today_score_value)).getText().toString());

        // the month picker: the month before (or the same month a year ago in January)
        chart.findViewById(R.id.purified_water_month).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = TestSupport.wheels(shadowOf(picker).getView(), new ArrayList<>());
        // In January the month wheel can't go back, so the year wheel goes back a year instead.
        // Otherwise the zero-based Calendar month is the previous month on the one-based wheel: in
        // March MONTH is 2, which selects February.
        if (now.get(Calendar.MONTH) == 0) wheels.get(0).setValue(now.get(Calendar.YEAR) - 1);
        else wheels.get(1).setValue(now.get(Calendar.MONTH));
        // Reads back what the wheels hold, so the expected month matches whichever wheel was
        // moved.
        String picked = wheels.get(0).getValue() + "-" + String.format("%02d", wheels.get(1).getValue());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView purifiedMonth = (TextView) chart.findViewById(R.id.purified_water_month);
        assertTrue(waitUntil(() -> purifiedMonth.getText().toString().equals(picked.replace("-", ".")), 5));
        List<Integer> purified = series(picked, "dWaterTDS");
        assertEquals(purified, ((LineChartView) chart.findViewById(R.id.purified_water_chart)).getValues());
        assertEquals(mean(purified) + "ppm", ((TextView) chart.findViewById(R.id.chart_purified_water_mean_value)).getText().toString());
        // The city chart stays on the current month; only the purified chart follows the picker.
        assertEquals(month.replace("-", "."), ((TextView) chart.findViewById(R.id.city_water_month)).getText().toString());
    }

    @Test
    public void shareFromMoreAndFromTheWaterAnalysis() throws Exception {
        DeviceActivity device = dashboard();
        // Makes the phone report the sharing apps installed, so the share dialog offers them.
        TestSupport.phoneState(); // the phone has QQ and WeChat
        // Score before sharing, to compare with afterwards.
        int before = stub("/api/score/getscore", "username", phone, "password", DeviceJobs.PWD).getInt("score");
        device.onMore(device.findViewById(R.id.device_name));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_water).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        assertTrue(waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5));
        // A share adds 10 to the score, seen both in the session's connection info and on the
        // server.
        assertTrue(waitUntil(() -> SessionManager.getInstance().getConnectionInfo().type == before + 10, 5));
        assertEquals(before + 10, stub("/api/score/getscore", "username", phone, "password", DeviceJobs.PWD).getInt("score"));

        // Cleared so the next wait can't pass on the first share's toast.
        ShadowToast.reset();
        // Retried inside the wait, since a single call may not yet produce the analysis dialog.
        assertTrue(waitUntil(() -> {
            device.showWaterAnalyze(null);
            return ShadowDialog.getLatestDialog() instanceof WaterAnalyzeDialog;
        }, 5));
        Dialog analysis = ShadowDialog.getLatestDialog();
        // The server's average is formatted to one decimal, the way the dialog shows it.
        String average = String.format("%.1f", stub("/api/device/tds", "username", phone, "password", DeviceJobs.PWD,
                "sncode", "BLB0000001", "area", "440305").getDouble("average"));
        assertEquals(average, ((TextView) analysis.findViewById(R.id.tds_mean_value)).getText().toString());
        analysis.findViewById(R.id.share_water).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // The analysis dialog's share button opens the share dialog on top of it.
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_wechat).performClick();
        assertTrue(waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5));
    }
}
