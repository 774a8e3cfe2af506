/*
 * Shows a device's current name and serial code from the "deviceName" and "snCode" extras and
 * sends an edited name to the server. The trimmed name must be non-blank. Only after
 * editDeviceName calls back is the cached entry in DeviceManager renamed and the screen closed.
 * logTag is passed both to the request and to cancelAll in onDestroy.
 */
package com.pelralia.bolebao.ui.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.volley.VolleyPlus;

public class EditDeviceActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeTag(EditDeviceActivity.class);

    private TextView deviceNameView;
    private TextView deviceCodeView;
    /**
     * Kept from the intent because both the request and the cache lookup need it after onCreate.
     */
    private String snCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);

        deviceNameView = (TextView) findViewById(R.id.device_name);
        deviceCodeView = (TextView) findViewById(R.id.device_code);

        Intent intent = getIntent();
        String deviceName = intent.getStringExtra("deviceName");
        snCode = intent.getStringExtra("snCode");
        deviceNameView.setText(deviceName);
        // The serial code is shown through the device_code_text format string rather than as raw
        // text.
        deviceCodeView.setText(getString(R.string.device_code_text, snCode));
    }

    /**
     * Layout click handler. A blank name shows a dialog and returns before any request is made.
     */
    public void onConfirm(View v) {
        final String deviceName = deviceNameView.getText().toString().trim();
        if (CommonUtils.isBlank(deviceName)) {
            IOSDialog dialog = new IOSDialog(this);
            dialog.init().setMsg(getResources().getString(R.string.please_input_device_name))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }

        NetworkApi.editDeviceName(
                this,
                logTag,
                deviceName,
                snCode,
                new NetworkApi.SimpleCallback() {
                    @Override
                    public void onDone() {
                        updateName(deviceName);
                    }
                }
        );
    }

    /**
     * Looks up the cached device with findDeviceByMac, passing snCode, and sets its deviceName
     * directly, so readers of DeviceManager see the new name without reloading. It then leaves
     * through onBackPressed.
     */
    private void updateName(String deviceName) {
        DeviceManager.getInstance().findDeviceByMac(snCode).deviceName = deviceName;
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        VolleyPlus.getInstance().cancelAll(logTag);
        super.onDestroy();
    }

}
