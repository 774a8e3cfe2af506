/*
 * Shows the devices held by the DeviceManager singleton in a list and hands the tapped one back to
 * the caller. onCreate fetches the device list once, gives that same list to DeviceAdapter and
 * installs a click listener; the adapter builds its rows with the activity's inflater. Tapping a
 * row puts that device's deviceId into the "result" extra, sets RESULT_OK and leaves through
 * onBackPressed, so a caller that started this screen for a result receives the chosen id.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.LogUtils;

import java.util.List;

public class DeviceListActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeTag(DeviceListActivity.class);
    private ListView deviceListView;
    private LayoutInflater inflater;
    private List<DeviceInfo> devices;

    @Override
    protected void onCreate(@Nullable Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_device_list);
        deviceListView = (ListView) findViewById(R.id.device_list);
        // Must be set before the adapter is attached, because DeviceAdapter.getView uses this
        // field to inflate every new row.
        inflater = LayoutInflater.from(DeviceListActivity.this);
        devices = DeviceManager.getInstance().getDevices();
        DeviceAdapter deviceAdapter = new DeviceAdapter(devices);
        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItemAtPosition goes through DeviceAdapter.getItem, so this is the DeviceInfo
                // at that index of the list.
                DeviceInfo device = (DeviceInfo) parent.getItemAtPosition(position);
                intent.putExtra("result", device.deviceId);
                // The result is set before onBackPressed finishes the activity; in the other order
                // the caller would get no id.
                DeviceListActivity.this.setResult(RESULT_OK, intent);
                DeviceListActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Inner class so getView can use the activity's inflater and getString; it only reads the list
     * it is given.
     */
    class DeviceAdapter extends BaseAdapter {

        List<DeviceInfo> devices;

        public DeviceAdapter(List<DeviceInfo> deviceInfos) {
            devices = deviceInfos;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the index; the click listener reads the device by position, not
            // by this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View rowView = convertView;
            // A null convertView means there is no recycled row, so one is inflated and its two
            // text views are looked up once and cached in a ViewHolder stored as the row's tag;
            // recycled rows reuse that holder.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.layout_device_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) rowView.findViewById(R.id.device_name);
                viewHolder.codeView = (TextView) rowView.findViewById(R.id.device_code);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            DeviceInfo deviceInfo = (DeviceInfo) getItem(position);
            viewHolder.nameView.setText(deviceInfo.deviceName);
            // The device's mac is inserted into the device_sncode_text format string.
            viewHolder.codeView.setText(getString(R.string.device_sncode_text, deviceInfo.mac));
            return rowView;
        }

        class ViewHolder {
            TextView nameView;
            TextView codeView;
        }
    }
}
