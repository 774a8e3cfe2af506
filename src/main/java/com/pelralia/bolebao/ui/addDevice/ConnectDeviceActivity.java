/*
 * Runs the Wi-Fi setup for a device. On Connect the screen fades to a connecting view and starts
 * several pairing routes at once: the easyLink object followed by an mDNS search for
 * "_easylink._tcp.local.", smartLinkManager, and the inherited a(ssid, password). The first route
 * to report a MAC wins a compareAndSet on isConnecting and posts message 250, and every route is
 * then stopped. Message 240, posted 50 seconds after Connect, shows a failure and resets the UI if
 * no route has won. The MAC then goes to NetworkApi.editDevice with the serial code and name, or
 * to NetworkApi.configureDevice when the "wifi_configure" extra is true.
 */
package com.pelralia.bolebao.ui.addDevice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.request.DeviceImageConfigRequest;
import com.pelralia.bolebao.network.response.PairResponse;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.utils.NetUtil;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.ui.DeviceActivity;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.view.LoadingDialog;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.example.smartlinklib.b_2;
import com.lsd.easy.joine.lib.SmartConfig2Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.fogcloud.sdk.easylink.b.d;
import io.fogcloud.sdk.mdns.a.a_2;
import io.fogcloud.sdk.mdns.b.c;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class ConnectDeviceActivity extends SmartConfig2Activity
        implements View.OnClickListener, b_2.a_2 {

    private static final String logTag = LogUtils.makeTag(ConnectDeviceActivity.class);

    private LinearLayout configureLayout, connectingLayout;
    private Button cancelButton;
    private ImageView introImage;
    private AnimationDrawable connectAnim;
    private CheckBox pwdIndicator;
    private AnimatorSet animatorSet;
    private io.fogcloud.sdk.easylink.a.a_2 easyLink;
    private a_2 mdnsService;

    private String deviceName;
    private String snCode;
    private String ssid;

    /**
     * Set true by startConnect and cleared by the first success, by cancelling or by the timeout.
     * compareAndSet(true, false) in each success callback lets only one of several reporting
     * routes post message 250.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);
    private b_2 smartLinkManager;
    /**
     * Read from the "wifi_configure" extra; onMacFound uses it to choose configureDevice over
     * editDevice.
     */
    private boolean wifiConfigure;
    /**
     * Created as a field, so it is bound to the thread that builds the activity; 250 carries the
     * MAC string in obj and 240 is the timeout.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 250:
                    String mac = (String) msg.obj;
                    Log.d(logTag, "[mac]" + mac);
                    onMacFound(mac);
                    break;
                // Acts only if no route has already claimed the result, then stops every route and
                // returns to the configure layout.
                case 240:
                    if (isConnecting.get()) {
                        showConfigureFailed();
                        smartLinkManager.b();
                        com.lsd.easy.joine.lib.f.a();
                        stopEasyLink();
                        isConnecting.set(false);
                        resetUi();
                    }
                    break;
            }
        }
    };

    private void initViews() {
        // b, c and a are not declared in this class, so they come from SmartConfig2Activity; here
        // they are bound to the ssid, pwd and connect views.
        b = (TextView) findViewById(R.id.ssid);
        c = (EditText) findViewById(R.id.pwd);
        a = (Button) findViewById(R.id.connect);
        c.requestFocus();

        configureLayout = (LinearLayout) findViewById(R.id.configure_layout);
        connectingLayout = (LinearLayout) findViewById(R.id.connecting_layout);
        cancelButton = (Button) findViewById(R.id.cancel_device_connecting);

        introImage = (ImageView) findViewById(R.id.connect_device_introduction);

        ImageView animImage = (ImageView) findViewById(R.id.connect_anim);
        connectAnim = (AnimationDrawable)animImage.getBackground();

        pwdIndicator = (CheckBox) findViewById(R.id.pwd_indicator);

        // These inherited fields are filled with display strings before any connection starts.
        e = getString(R.string.configuring_device);
        f_3 = getString(R.string.device_config_success);
        d_3 = getString(R.string.device_connected_fail);

        smartLinkManager = b_2.a();
        easyLink = new io.fogcloud.sdk.easylink.a.a_2(this);
        mdnsService = new a_2(this);

        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        snCode = intent.getStringExtra("snCode");
        // Defaults to false, and AddDeviceActivity never sets it, so that flow always ends in
        // addDevice.
        wifiConfigure = intent.getBooleanExtra("wifi_configure", false);
    }

    /**
     * Cross-fades the two layouts over 500 ms. The outgoing layout's alpha is restored to 1 once
     * hidden, so resetUi can bring it back by visibility alone. The frame animation starts only
     * after the fade-in ends.
     */
    private void initAnimations() {
        ValueAnimator alphaAnim1 = ObjectAnimator.ofFloat(configureLayout, "alpha", 1f, 0f);
        alphaAnim1.setInterpolator(new DecelerateInterpolator());
        alphaAnim1.setDuration(500);
        alphaAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                configureLayout.setVisibility(View.INVISIBLE);
                configureLayout.setAlpha(1f);
            }
        });
        ValueAnimator alphaAnim2 = ObjectAnimator.ofFloat(connectingLayout, "alpha", 0f, 1f);
        alphaAnim2.setInterpolator(new AccelerateInterpolator());
        alphaAnim2.setDuration(500);
        alphaAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                connectingLayout.setAlpha(0f);
                connectingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                connectAnim.start();
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnim1, alphaAnim2);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        a.setOnClickListener(this);
        pwdIndicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //设置可以看到密码
                    c.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //设置不可以看到密码
                    c.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After each input-type change the cursor is placed at the end of the text.
                CharSequence text = c.getText();
                if (text instanceof Spannable) {
                    Spannable spannable = (Spannable) text;
                    Selection.setSelection(spannable, text.length());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshPassword();
        // Re-arms the 50 s timeout when the screen returns to a running attempt whose timeout was
        // removed, as onStop does.
        if (isConnecting.get() && !handler.hasMessages(240)) {
            handler.sendEmptyMessageDelayed(240, 50000);
        }
    }

    /**
     * Remembers one SSID and password pair in preferences. With no saved name, only the current
     * SSID is stored. On the same Wi-Fi the saved password is filled in. On a different Wi-Fi the
     * name is replaced and the password cleared. Without Wi-Fi only a dialog is shown.
     */
    private void refreshPassword() {
        if (NetUtil.isWifiConnected(this)) {
            String ssid = PreferenceUtils.getWifiName(this);
            if (TextUtils.isEmpty(ssid)) {
                PreferenceUtils.setWifiName(this, NetUtil.getSSID(this));
            } else {
                String pwd = PreferenceUtils.getWifiPwd(this);
                if (ssid.equals(NetUtil.getSSID(this))) {
                    if (!TextUtils.isEmpty(pwd)) {
                        c.setText(pwd);
                        c.setSelection(pwd.length()); //将光标移至文字末尾
                    }
                } else {
                    //切换到不同的WiFi，进行更新
                    PreferenceUtils.setWifiName(this, NetUtil.getSSID(this));
                    PreferenceUtils.setWifiPwd(this, "");
                    c.setText("");
                }
            }
        } else {
            showSwitchNetworkDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void startConnect() {
        String ssidStr = b.getText().toString().trim();
        String passwordStr = c.getText().toString().trim();
        // Double quotes are stripped, so a shown text of "Home" with quotes becomes Home. A blank
        // result shows a dialog and nothing starts.
        ssid = ssidStr.replace("\"", "");
        if (CommonUtils.isBlank(ssid)) {
            IOSDialog dialog = new IOSDialog(this);
            dialog.init().setMsg(getResources().getString(R.string.device_connected_fail))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }

        // The fade and the flag are set before any route starts, so even an early callback finds
        // isConnecting true.
        animatorSet.start();

        isConnecting.set(true);

        Log.d(logTag,"[ssid] " + ssid);
        d config = new d();
        config.a = ssid;
        config.b = passwordStr;
        config.d = 60000;
        config.e = 20;
        config.c = true;
        config.f = "";
        config.g = "";
        Log.d(logTag,"=========startEasyLink " + config.a);
        // The mDNS search begins only after easyLink reports back through its first callback
        // method.
        easyLink.a(config, new io.fogcloud.sdk.easylink.b.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d(logTag,"=========startEasyLink onSuccess " + code + message);
                mdnsService.a("_easylink._tcp.local.", new c() {
                    @Override
                    public void a(int errorCode, JSONArray devices) {
                        Log.d("=========mdnsFind---", devices.toString());
                        // Any non-empty device list claims the result with the first entry's MAC,
                        // colons removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. The timeout
                        // is removed before 250 is posted.
                        if (devices.length() > 0 && isConnecting.compareAndSet(true, false)) {
                            Log.d("=========mdnsSend---", "");
                            handler.removeMessages(240);
                            Message msg = handler.obtainMessage(250);
                            msg.obj = devices.optJSONObject(0).optString("MAC").replace(":","");
                            Log.d("=========mdnsSend---", msg.obj.toString());
                            handler.sendMessage(msg);
                            com.lsd.easy.joine.lib.f.a();
                            smartLinkManager.b();
                            stopEasyLink();
                        }
                    }
                    @Override
                    public void b(int errorCode, String message) {
                        Log.d("=========mdnsFind---", message);
                    }
                    @Override
                    public void a(int errorCode, String message) {
                        Log.d("=========mdnsFind---", message);
                    }
                });
            }
            @Override
            public void b(int code, String message) {
                Log.d(logTag, code + message);
            }
        });

        // Socket errors here are only logged, so the other routes keep running.
        try {
            smartLinkManager.a(ssid, passwordStr, this);
        } catch (SocketException e) {
            Log.e(logTag, e.getMessage());
        } catch (UnknownHostException e) {
            Log.e(logTag, e.getMessage());
        }

        smartLinkManager.a((b_2.a_2) this);

        // g_3 keeps the inherited a(ssid, passwordStr) call to one run until the a(result)
        // callback clears it.
        if (!g_3) {
            a(ssid, passwordStr);
            g_3 = true;
        }

    }

    /**
     * The flag is cleared first, so every success path and the timeout see false and do nothing
     * afterwards. Then the timeout is removed and each route is stopped.
     */
    private void cancelConnect() {
        isConnecting.set(false);
        handler.removeMessages(240);
        smartLinkManager.b();
        com.lsd.easy.joine.lib.f.a();
        stopEasyLink();
    }

    /**
     * Both outcomes of stopping easyLink and the mDNS search are only logged.
     */
    private void stopEasyLink() {
        easyLink.a(new io.fogcloud.sdk.easylink.b.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d(logTag, "=========stopEasyLink onSuccess " + code + message);
            }

            @Override
            public void b(int code, String message) {
                Log.d(logTag, "=========stopEasyLink onFailure " + code + message);
            }
        });
        mdnsService.a(new c() {
            @Override
            public void b(int errorCode, String message) {
                Log.d("=========mdns stop---", message);
            }
            @Override
            public void a(int errorCode, String message) {
                Log.d("=========mdns stop---", message);
            }
        });
    }

    /**
     * Undoes the connecting view without animation and drops any pending timeout.
     */
    private void resetUi() {
        connectAnim.stop();
        handler.removeMessages(240);
        connectingLayout.setVisibility(View.INVISIBLE);
        configureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from message 250 on the handler's thread.
     */
    private void onMacFound(String mac) {
        if (! wifiConfigure) {
            addDevice(snCode, mac, deviceName, ssid);
        } else {
            bindDevice(mac, ssid);
        }
    }

    /**
     * On success the move to DeviceActivity waits 4000 ms through the handler. On failure the
     * configure layout returns so Connect can be tried again, since isConnecting is already false.
     */
    private void addDevice(final String snCode, final String mac, String deviceName, final String ssid) {
        NetworkApi.editDevice(this, logTag, snCode, mac, deviceName, ssid, new NetworkApi.OperationCallback() {
            @Override
            public void onSuccess() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToDevice(snCode, mac);
                    }
                }, 4000);
            }

            @Override
            public void onFailure() {
                resetUi();
            }
        });
    }

    /**
     * Marks DeviceManager enabled and finishes, so Back does not return to this screen.
     */
    private void goToDevice(String snCode, String mac) {
        ToastUtils.show(this, R.string.add_device_success);
        Intent intent = new Intent(this, DeviceActivity.class);
        intent.putExtra("snCode", snCode);
        intent.putExtra("mac", mac);
        startActivity(intent);

        DeviceManager.getInstance().setEnabled(true);
        finish();
    }

    /**
     * Both outcomes end in finishWithSuccess with RESULT_OK; only the toast differs.
     */
    private void bindDevice(String mac, String ssid) {
        NetworkApi.configureDevice(this, logTag, mac, ssid, new NetworkApi.OperationCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(ConnectDeviceActivity.this, R.string.device_config_success);
                finishWithSuccess();
            }

            @Override
            public void onFailure() {
                ToastUtils.show(ConnectDeviceActivity.this, R.string.update_device_info_failed);
                //仍然关闭界面
                finishWithSuccess();
            }
        });
    }

    private void finishWithSuccess() {
        connectAnim.stop();
        setResult(RESULT_OK);

        DeviceManager.getInstance().setEnabled(true);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen stops the animations, the routes and the timeout but leaves
        // isConnecting unchanged, which lets onResume re-arm the timeout.
        if (null != animatorSet && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        if (null != connectAnim && connectAnim.isRunning()) {
            connectAnim.stop();
        }
        smartLinkManager.b();
        stopEasyLink();
        handler.removeMessages(240);
    }

    @Override
    public void onBackPressed() {
        if (isConnecting.get()) {
            cancelConnect();
        }
        // Passing null also drops the pending 4000 ms goToDevice runnable and any queued 250
        // message.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    public void onBack(View v) {
        onBackPressed();
    }

    private void showConfigureFailed() {
        ToastUtils.show(this, R.string.device_configure_failed);
    }

    @Override
    protected void a(com.lsd.easy.joine.lib.d.a_2 result) {
        Log.d(logTag, "q join config return.");
        g_3 = false;
        if (isConnecting.get()) {
            if (result.a == 0 && isConnecting.compareAndSet(true, false)) {
                handler.removeMessages(240);
                Message msg = handler.obtainMessage(250);
                msg.obj = result.b;
                handler.sendMessage(msg);
                com.lsd.easy.joine.lib.f.a();
                smartLinkManager.b();
                stopEasyLink();
            } else {
                int resultCode = result.a;
            }
        }
    }

    @Override
    protected void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    protected void a(Bundle savedInstanceState) {
        // Views are bound before bindListeners and initAnimations, which use them; loadDeviceImage
        // needs the snCode read in initViews.
        setContentView(R.layout.activity_connect_device);

        com.gyf.barlibrary.ImmersionBar.with(this)
                .a(R.color.colorWhite)
                .a(true)
                .a();

        initViews();
        bindListeners();
        initAnimations();

        loadDeviceImage();
    }

    @Override
    public void a(com.example.smartlinklib.a_2 result) {
        Log.d(logTag, "SmartLink onConnect.");
        // Same claim-once pattern as the mDNS path, with result.a() as the MAC.
        if (isConnecting.compareAndSet(true, false)) {
            handler.removeMessages(240);
            Message msg = handler.obtainMessage(250);
            msg.obj = result.a();
            handler.sendMessage(msg);
            com.lsd.easy.joine.lib.f.a();
            smartLinkManager.b();
            stopEasyLink();
        }
    }

    /**
     * With no serial code no request is sent. Otherwise the loading dialog blocks touches outside
     * it and is dismissed on either response. The intro image loads only when pair.success, from
     * the fixed base path plus pair.key.
     */
    private void loadDeviceImage() {
        if (TextUtils.isEmpty(snCode)) {
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Request<?> request = new DeviceImageConfigRequest(
                snCode,
                new VolleyCallbacks.ResponseListener<PairResponse>() {
                    @Override
                    public void onResponse(PairResponse pair) {
                        dialog.dismiss();

                        if (pair.success) {
                            String url = "http://images.example/UploadedFile/" + pair.key;
                            ImageLoader.getInstance().displayImage(url, introImage);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }
        ).setTag(logTag);
        VolleyPlus.getInstance().add(request);
    }

    @Override
    protected void onDestroy() {
        com.gyf.barlibrary.ImmersionBar.with(this).b();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_device_connecting:
                // cancelConnect runs first, so onBackPressed then finds isConnecting false and
                // skips a second cancel.
                cancelConnect();
                onBackPressed();
                break;
            case R.id.connect:
                startConnect();
                // The timeout is re-armed even if startConnect returned early on a blank SSID;
                // message 240 then finds isConnecting false and does nothing.
                handler.removeMessages(240);
                handler.sendEmptyMessageDelayed(240, 50000);
                // The password is saved on every Connect, so refreshPassword can fill it in next
                // time on the same Wi-Fi.
                PreferenceUtils.setWifiPwd(this, c.getText().toString().trim());
                break;
        }
    }

    private void showSwitchNetworkDialog() {
        String confirm = getResources().getString(R.string.confirm);
        IOSDialog dialog = new IOSDialog(this);
        dialog.init()
                .setMsg(getResources().getString(R.string.switch_network))
                .setPositiveButton(confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

    }

}
