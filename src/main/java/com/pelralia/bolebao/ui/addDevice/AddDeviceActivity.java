/*
 * Collects a device name and a device code, either typed or filled in from a scan screen, and
 * checks that both are non-blank before calling NetworkApi.verifyDevice with the code. The scan is
 * started with request code 100, and its "result" extra is copied into the code field when it
 * returns RESULT_OK. Once verification calls back, the name and code go on to
 * ConnectDeviceActivity as the "deviceName" and "snCode" extras.
 */
package com.pelralia.bolebao.ui.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.zxing.activity.CaptureActivity;
import com.pelralia.volley.VolleyPlus;

public class AddDeviceActivity extends BaseActivity {

    /**
     * Passed both to verifyDevice and to cancelAll in onDestroy, so the same value links this
     * screen's request to its cancellation.
     */
    private static final String logTag = LogUtils.makeTag(AddDeviceActivity.class);

    private EditText deviceNameInput;
    private EditText deviceCodeInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        deviceNameInput = (EditText) findViewById(R.id.device_name);
        deviceCodeInput = (EditText) findViewById(R.id.device_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished scan started by onCodeScan with non-null data fills the field, so a
        // cancelled scan leaves any typed code untouched.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("result");
            deviceCodeInput.setText(code);
        }
    }

    @Override
    protected void onDestroy() {
        VolleyPlus.getInstance().cancelAll(logTag);
        super.onDestroy();
    }

    /**
     * Layout click handler; the 100 here must match the check in onActivityResult.
     */
    public void onCodeScan(View v) {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Validation stops at the first blank field, name before code; each shows its own dialog and
     * returns without calling the server. Both values are trimmed, so input of only spaces reaches
     * isBlank as an empty string.
     */
    public void onNextStep(View v) {
        String deviceName = deviceNameInput.getText().toString().trim();
        String deviceCode = deviceCodeInput.getText().toString().trim();
        if (CommonUtils.isBlank(deviceName)) {
            IOSDialog dialog = new IOSDialog(this);
            dialog.init().setMsg(getResources().getString(R.string.device_name_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        if (CommonUtils.isBlank(deviceCode)) {
            IOSDialog dialog = new IOSDialog(this);
            dialog.init().setMsg(getResources().getString(R.string.device_code_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }

        goToConnect(deviceName, deviceCode);
    }

    /**
     * The next screen starts only from onDone, so nothing moves on until verifyDevice calls back.
     * The extra keys must match the ones ConnectDeviceActivity reads.
     */
    private void goToConnect(final String deviceName, final String deviceCode) {
        NetworkApi.verifyDevice(this, logTag, deviceCode, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(AddDeviceActivity.this, ConnectDeviceActivity.class);
                intent.putExtra("deviceName", deviceName);
                intent.putExtra("snCode", deviceCode);
                startActivity(intent);
            }
        });
    }

}
