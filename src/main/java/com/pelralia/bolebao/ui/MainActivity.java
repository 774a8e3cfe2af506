/*
 * Main screen listing the user's devices, shown only when the session has both a device id and a
 * serial number. With a full session, it registers for push under the device id and schedules a
 * retry of that registration. It also requests the user profile and builds a pull-to-refresh list
 * over the devices DeviceManager holds. While the screen is started, DeviceManager change notices
 * redraw the list, and server refreshes replace the stored devices. A double back press, or
 * destroying the screen, resets the session, clears the devices and disconnects TCP.
 */
package com.pelralia.bolebao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.network.request.DeviceListRequest;
import com.pelralia.bolebao.network.response.ItemsResponse;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.ui.adapter.OnItemDeleteListener;
import com.pelralia.bolebao.ui.adapter.RefreshDeviceAdapter;
import com.pelralia.bolebao.ui.addDevice.AddDeviceActivity;
import com.pelralia.bolebao.ui.userInfo.UserInfoActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.List;

public class MainActivity extends SlidingBaseActivity implements DeviceManager.ChangeListener, OnItemDeleteListener {

    private static final String TAG = LogUtils.makeTag(MainActivity.class);
    private long lastBackPressTime;
    private PullToRefreshListView deviceListView;
    private RefreshDeviceAdapter deviceAdapter;
    /**
     * Taken from DeviceManager once and given to the adapter. onDelete indexes this list by the
     * adapter's position.
     */
    private List<DeviceInfo> devices;
    /**
     * Runs the delayed push retry. onDestroy removes its pending callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // checkSession returns true when the session is incomplete and every activity has been
        // finished, so setup runs only for a full session.
        if(!checkSession()) {
            final Context context = getApplicationContext();
            // Registration success sets the logged-in flag. The task posted below checks that flag
            // after 120000 ms (two minutes) and, if it is still false, unregisters and registers
            // once more.
            registerPush(context);
            //XG-Push
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!SessionManager.getInstance().isLoggedIn()){
                        XGPushManager.unregisterPush(context);
                        registerPush(context);
                    }
                }
            }, 120000L);
            NetworkApi.fetchUserProfile(this);
            initDeviceList();
        }
    }

    /**
     * Returns true after disconnecting TCP and finishing every activity in the task when either
     * the device id or the serial number is blank. Returns false when both are present.
     */
    private boolean checkSession(){
        String deviceId = SessionManager.getInstance().getDeviceId();
        String serialNumber = SessionManager.getInstance().getSerialNumber();
        if(CommonUtils.isBlank(deviceId) || CommonUtils.isBlank(serialNumber)){
            TcpManager.getInstance().disconnect();
            finishAffinity();
            return true;
        } else {
            return false;
        }
    }

    private void initDeviceList(){
        deviceListView = (PullToRefreshListView)findViewById(R.id.device_list);
        View emptyView = getLayoutInflater().inflate(R.layout.layout_device_list_empty_view, null);
        final Button addDeviceButton = (Button)emptyView.findViewById(R.id.add_device);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddDevice(addDeviceButton);
            }
        });

        devices = DeviceManager.getInstance().getDevices();
        deviceListView.setEmptyView(emptyView);
        deviceAdapter = new RefreshDeviceAdapter(this, devices, this);
        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshDevices();
            }
        });
        // Fetches from the server only while DeviceManager is enabled. A successful refresh turns
        // this off, so later screens show the stored list until the user pulls to refresh.
        if(DeviceManager.getInstance().isEnabled()){
            refreshDevices();
        }
    }

    private void registerPush(final Context context){
        try {
            XGPushManager.registerPush(context, SessionManager.getInstance().getDeviceId(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    SessionManager.getInstance().setLoggedIn(true);
                    Log.d(TAG, "信鸽注册成功，设备token为： " + data);
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d(TAG, "信鸽注册失败， 错误码： " + errCode + ", 错误信息： " + msg);
                }
            });
        } catch (NullPointerException e){

        }
        // The push service is started even when registration threw a NullPointerException, which
        // the catch above ignores.
        context.startService(new Intent(context, XGPushService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set on start and removed on stop, so onDevicesChanged redraws only while
        // the screen is started.
        DeviceManager.getInstance().setDeviceListener(this);
    }

    @Override
    protected void onStop() {
        DeviceManager.getInstance().removeDeviceListener(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on resume to show device changes made while stopped, when no listener was
        // attached.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDevicesChanged() {
        deviceAdapter.notifyDataSetChanged();
    }


    private void refreshDevices(){
        // Both callbacks end the pull-to-refresh spinner first. A failure shows the server message
        // or a network error and leaves the stored devices as they were.
        Request request = new DeviceListRequest(new VolleyCallbacks.ResponseListener<ItemsResponse>() {
            @Override
            public void onResponse(ItemsResponse response) {
                deviceListView.onRefreshComplete();
                if(response.success){
                    DeviceManager.getInstance().syncDevices(response.items);
                    DeviceManager.getInstance().setEnabled(false);
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(MainActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                deviceListView.onRefreshComplete();
                CommonUtils.showNetworkError(MainActivity.this, error);
            }
        }).setTag((Object)MainActivity.this).setShouldCache(false);
        VolleyPlus.getInstance().add(request);
    }

    @SingleClick
    public void onMenu(View view){
        toggleDrawer();
    }

    @SingleClick
    public void onAddDevice(View view){
        ServiceInfo info = SessionManager.getInstance().getConnectionInfo();
        // Adding a device needs connection info with a non-blank address. Without it, a
        // dialog offers the user-info screen instead.
        if(info == null || CommonUtils.isBlank(info.address)){
            new IOSDialog(this).init()
                    .setTitle(getResources().getString(R.string.confirm))
                    .setMsg(getString(R.string.not_complete_user_info_note))
                    .setPositiveButton("好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
            return;
        }
        startActivity(new Intent(this, AddDeviceActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. A press 10000 ms after the last recorded one
        // shows a hint and records its time. A second press 1500 ms later reaches the else branch.
        if(System.currentTimeMillis() - lastBackPressTime > 2000){
            ToastUtils.show(this, R.string.press_more_logout);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            XGPushManager.unregisterPush(getApplicationContext());
            DeviceManager.getInstance().removeDeviceListener(this);
            // The session is cleared after the screen starts closing, and onDestroy clears it
            // again.
            super.onBackPressed();
            clearSession();
        }
    }

    private void clearSession(){
        SessionManager.getInstance().reset();
        DeviceManager.getInstance().clearDevices();
        TcpManager.getInstance().disconnect();
    }

    @Override
    protected void onDestroy() {
        // Unregisters push only when the logged-in flag is set, which registration success sets.
        if(SessionManager.getInstance().isLoggedIn()){
            XGPushManager.unregisterPush(getApplicationContext());
        }
        VolleyPlus.getInstance().cancelAll(this);
        // Removes the pending push retry so it cannot run once the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        clearSession();
    }

    @Override
    public void onDelete(final int position) {
        // The device and its mac are read when deletion starts. The callback removes that same
        // device once the server call is done.
        final DeviceInfo device = devices.get(position);
        final String mac = device.mac;
        NetworkApi.deleteDevice(this, TAG, mac, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                DeviceManager.getInstance().removeDevice(device);
                // The adapter is told after removal so the deleted row disappears.
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCancel(int position) {

    }

}
