/*
 * Lists the given devices by name in a window pinned to the top centre, highlighting the one whose
 * name equals the current device name. Selecting a row dismisses the dialog and passes that row's
 * DeviceInfo to the listener. The adapter reads the dialog's list directly each time rows are
 * counted or drawn.
 */
package com.pelralia.bolebao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceInfo;

import java.util.List;

public class DeviceListDialog extends Dialog {

    private List<DeviceInfo> mDevices;
    /**
     * Name of the current device; any row with an equal deviceName is drawn highlighted.
     */
    private String mDeviceName;
    private ListView mLvDeviceList;
    private OnDeviceSelectListener mListener;

    public DeviceListDialog(@NonNull Context context, @NonNull List<DeviceInfo> devices,
                            @NonNull String deviceName, @NonNull OnDeviceSelectListener listener) {
        super(context, R.style.AppDialog);
        mDevices = devices;
        mDeviceName = deviceName;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_list);
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Sets the enter and exit animation style on the window attributes here, before the dialog
        // is shown.
        getWindow().getAttributes().windowAnimations = R.style.DialogShowInAnimation;
        mLvDeviceList = (ListView) findViewById(R.id.device_list);
        mLvDeviceList.setAdapter(new DeviceAdapter());
        mLvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceListDialog.this.dismiss();
                // The item comes from DeviceAdapter.getItem, which is the DeviceInfo at that
                // position in mDevices.
                DeviceInfo deviceInfo = (DeviceInfo) parent.getItemAtPosition(position);
                mListener.onSelect(deviceInfo);
            }
        });
    }

    public interface OnDeviceSelectListener {
        void onSelect(DeviceInfo deviceInfo);
    }

    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView deviceName;
            // Rows are recycled, so both colour branches below set text and background alike.
            // Setting only the highlight would leave stale colours on reused rows.
            if (convertView == null) {
                deviceName = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_device_list_item2, parent, false);
            } else {
                deviceName = (TextView) convertView;
            }
            DeviceInfo info = (DeviceInfo) getItem(position);
            // Calls equals on the item's name, so every DeviceInfo needs a non-null deviceName.
            // Several devices sharing the current name are all highlighted.
            if (info.deviceName.equals(mDeviceName)) {
                deviceName.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                deviceName.setBackgroundColor(getContext().getResources().getColor(R.color.colorBlue));
            } else {
                deviceName.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
                deviceName.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
            }
            deviceName.setText(info.deviceName);
            return deviceName;
        }
    }
}
