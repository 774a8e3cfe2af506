/*
 * Drives the owner's control screen into the monthly chart screen and checks what it shows, then
 * picks a month four back. The ranking dialog on the control screen is opened first so that the
 * area's average TDS is known. The chart intent started from the right menu is then built into an
 * activity by hand, because Robolectric only records started activities. The expected health value
 * comes from the same device/chart request that the screen makes, indexed by today's day of the
 * month.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.act.OldOwnerSupport.OWNER;
import static com.pelralia.bolebao.act.OldOwnerSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.view.LineGraph;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The monthly charts opened from the control screen's right menu, and an earlier month from the date picker. */
@RunWith(RobolectricTestRunner.class)
public class OldChartTest {

    @Test
    public void chartsShowThisMonthAndAPickedOne() throws Exception {
        DeviceControlActivity control = OldOwnerSupport.ownerControlOfSix();
        // the area's average TDS has arrived once the ranking dialog opens
        assertTrue(waitUntil(() -> {
            // The click sits inside the poll, so it is retried until a dialog is showing with
            // tv_averagetds in it. The test therefore does not depend on when the ranking reply
            // lands.
            control.findViewById(R.id.iv_device_text).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_averagetds) != null;
        }, 10));
        // The label compares against the average cast to int, so a parsed 123.7 is expected as 123
        // in the running-water text.
        float average = Float.parseFloat(text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_averagetds));
        // The ranking dialog is closed before the right menu is opened, so the menu's dialog is
        // the one that getLatestDialog finds next.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        control.findViewById(R.id.iv_device_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_pic).performClick();
        // The intent recorded from the menu click becomes the activity, and only create runs at
        // first. This lets the label be read before the rest of the lifecycle loads the month.
        ActivityController<ChartActivity> opening = Robolectric.buildActivity(ChartActivity.class, shadowOf(control).getNextStartedActivity());
        ChartActivity chart = opening.create().get();
        View screen = chart.getWindow().getDecorView();
        // until the month's readings arrive, the running-water label shows the area average handed over by the control screen
        assertEquals(chart.getString(R.string.dayly_0ppm) + (int) average + "ppm", text(screen, R.id.tv_running_average));
        // The remaining lifecycle steps run only after the first check. From here on the month's
        // own values are awaited.
        opening.start().resume().visible();
        LocalDate today = LocalDate.now();
        // The month is sent without zero padding, so March goes out as 3 after the year and a
        // dash.
        JSONArray days = OldOwnerSupport.api("device/chart", OWNER, "sncode", "BLB0000006",
                "time", today.getYear() + "-" + today.getMonthValue()).getJSONArray("data");
        // The data array starts at day 1 in slot 0, so on the 15th the entry at index 14 holds
        // today's health score.
        String health = String.valueOf(days.getJSONObject(today.getDayOfMonth() - 1).getInt("health"));
        assertTrue(waitUntil(() -> health.equals(text(screen, R.id.tv_integrate_today)), 10));
        // The running-water line is expected to hold 31 points whatever the length of the current
        // month.
        assertEquals(31, ((LineGraph) chart.findViewById(R.id.lg_running_water)).getLine(0).getPoints().size());
        // both curves get their width inside their scroll containers
        assertTrue(chart.findViewById(R.id.lg_running_water).getWidth() > 0 && chart.findViewById(R.id.lc_drinking_water).getWidth() > 0);

        // a month without readings
        LocalDate earlier = today.minusMonths(4);
        // Tapping the date label opens the date picker dialog.
        chart.findViewById(R.id.tv_running_date).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.pro_datePicker)).updateDate(earlier.getYear(), earlier.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For a month without readings, the left label is expected to settle at 200ppm.
        assertTrue(waitUntil(() -> "200ppm".equals(text(screen, R.id.tv_left)), 10));
        // Only the tail of the date label is checked: a space and then the picked year.
        assertTrue(text(screen, R.id.tv_running_date).endsWith(" " + earlier.getYear()));
    }
}
