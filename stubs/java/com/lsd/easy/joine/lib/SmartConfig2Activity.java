package com.lsd.easy.joine.lib;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Stand-in for the LSD EasyJoine SDK's SmartConfig2Activity (not served), carrying the old names
 * and the obfuscated ones the new version calls: renderView/a(Bundle) builds the screen, the views
 * with ids ssid, pwd and connect of that layout are found, onResume fills the SSID view with the
 * current Wi-Fi SSID, doConnect/a(ssid, pwd) runs the join config (class f), whose result goes to
 * onConfigResult and a(d.a_2); onShowWifiNotConnectedMsg/a() is called when no Wi-Fi SSID is known.
 */
public abstract class SmartConfig2Activity extends Activity {

    protected TextView ssidEt;
    protected EditText pwdEt;
    protected Button connectBtn;
    protected boolean CONFIGURING;
    protected String TIP_CONFIGURING_DEVICE, TIP_DEVICE_CONFIG_SUCCESS, TIP_WIFI_NOT_CONNECTED;

    /** The same under the new version's names. */
    protected Button a;
    protected TextView b;
    protected EditText c;
    protected String e, f_3, d_3;
    protected boolean g_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderView(savedInstanceState);
        ssidEt = b = (TextView) findViewById(id("ssid"));
        pwdEt = c = (EditText) findViewById(id("pwd"));
        connectBtn = a = (Button) findViewById(id("connect"));
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    protected void renderView(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    protected void a(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ssid = getSsid();
        if (b != null) {
            b.setText(ssid);
        }
        if (ssid.length() == 0) {
            onShowWifiNotConnectedMsg();
            a();
        }
    }

    /** The current Wi-Fi SSID without quotes, or "" when none is known. */
    public String getSsid() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    public void doConnect(String ssid, String password) {
        f.start(this, !TextUtils.isEmpty(ssid));
    }

    protected void a(String ssid, String password) {
        doConnect(ssid, password);
    }

    void result(int errcode, String mac) {
        onConfigResult(new ConfigUdpBroadcast.ConfigRetObj(errcode, mac));
        a(new d.a_2(errcode, mac));
    }

    protected void onConfigResult(ConfigUdpBroadcast.ConfigRetObj obj) {
    }

    protected void a(d.a_2 result) {
    }

    protected void onShowWifiNotConnectedMsg() {
    }

    protected void a() {
    }
}
