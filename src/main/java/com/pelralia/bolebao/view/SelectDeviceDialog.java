/*
 * Shows the devices currently held by DeviceManager as a list in a bottom sheet, with a separate
 * "other" view for a device that is not listed. A snapshot of the device list is taken in
 * onCreate, and a row's position indexes that same snapshot. The names shown and the device
 * reported therefore stay aligned even if the manager's list changes while the dialog is open.
 */
package com.pelralia.bolebao.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the user's devices by name, plus an "other" row for a device not in the
 * list. A choice dismisses first, then reports name, SN code (DeviceInfo.mac) and module MAC
 * (DeviceInfo.deviceId).
 */
public class SelectDeviceDialog extends Dialog {

    private OnSelectDeviceListener mListener;

    public SelectDeviceDialog(Activity activity) {
        super(activity, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_device);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideUpAnimation;

        // Copied so that later changes to the manager's list cannot shift positions under the
        // adapter. Dialog runs onCreate only on its first show, so a dialog that is shown again
        // keeps this first list.
        final List<DeviceInfo> devices = new ArrayList<DeviceInfo>(DeviceManager.getInstance().getDevices());
        List<String> names = new ArrayList<String>();
        for (DeviceInfo device : devices) {
            names.add(device.deviceName);
        }
        ListView listView = (ListView) findViewById(R.id.device_list);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                DeviceInfo device = devices.get(position);
                // With a null listener, a tap only closes the dialog.
                if (mListener != null) mListener.onChoose(device.deviceName, device.mac, device.deviceId);
            }
        });
        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the callback, the same as for a list row.
                if (mListener != null) mListener.onOther();
            }
        });
    }

    public void setOnSelectDeviceListener(OnSelectDeviceListener listener) {
        mListener = listener;
    }

    public interface OnSelectDeviceListener {
        void onChoose(String name, String snCode, String deviceId);

        void onOther();
    }
}
