/*
 * Builds one Device for each fault code, renders each through RefrshDeviceAdapter, and compares
 * the tv_device_online text of every row with the expected state string.
 */
package com.pelralia.bolebao.act;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.adapter.RefrshDeviceAdapter;
import com.pelralia.bolebao.domain.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list row's state from the unit's fault code: the highest alarm of the set bits wins, no code (empty or "null") reads as working. */
@RunWith(RobolectricTestRunner.class)
public class OldFaultStateTest {

    @Test
    public void faultCodeToRowState() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The codes are bit masks. 5 sets bits 1 and 4 and expects the alarm for 1. 2056 is 2048
        // plus 8 and expects the alarm for 2048.
        String[] codes = {"", "null", "1", "2", "4", "8", "512", "1024", "2048", "5", "2056"};
        // Each state sits at the same index as its code in codes.
        int[] states = {R.string.on_working, R.string.on_working, R.string.loushui_alarm,
                R.string.over_time_alarm, R.string.out_of_water_alarm, R.string.filter_life_alarm, R.string.zilaishui_alarm,
                R.string.nongshui_alarm, R.string.ufchongxifa_alarm, R.string.loushui_alarm, R.string.ufchongxifa_alarm};
        List<Device> list = new ArrayList<Device>();
        for (String code : codes) {
            Device d = new Device();
            d.setFaultCode(code);
            list.add(d);
        }
        // The adapter is given the Devices, the context, 480 and null. Only getView is used here.
        RefrshDeviceAdapter adapter = new RefrshDeviceAdapter(list, ctx, 480, null);
        List<String> expected = new ArrayList<String>(), shown = new ArrayList<String>();
        // Each entry joins the code and the text as code=text, so a failing comparison shows which
        // codes went wrong.
        for (int i = 0; i < codes.length; i++) {
            expected.add(codes[i] + "=" + ctx.getString(states[i]));
            // A FrameLayout is passed as the parent for the row's inflation. The row view is not
            // attached to it.
            shown.add(codes[i] + "=" + ((TextView) adapter.getView(i, null, new FrameLayout(ctx)).findViewById(R.id.tv_device_online)).getText());
        }
        assertEquals(expected, shown);
    }
}
