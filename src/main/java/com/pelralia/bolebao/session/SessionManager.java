/*
 * Holds the logged-in session as one process-wide instance built on the application context. The
 * account name and the password hash are kept in the private "session" SharedPreferences file, so
 * they outlast a restart. The user profile, the receive-message switch and the logged-in flag live
 * only in memory and start over with each process. reset() removes the stored hash and clears the
 * in-memory state, but leaves the stored name in place.
 */
package com.pelralia.bolebao.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.util.PreferenceUtils;

/**
 * 当前登录会话。deviceId 为手机号（用户名），serialNumber 为 md5 后的密码，二者存于 SharedPreferences，
 * 进程重启后仍在；connectionInfo 为用户资料，autoConnect 为"接收消息"开关，loggedIn 为信鸽注册成功。
 */
public class SessionManager {

    private static SessionManager instance;

    private final SharedPreferences prefs;

    private ServiceInfo connectionInfo;

    private boolean autoConnect;

    private boolean loggedIn = false;

    private SessionManager(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // Starts from the saved receive-message preference; setAutoConnect changes only this
        // in-memory value, not the preference.
        autoConnect = PreferenceUtils.isReceiveMsg(context);
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            // Created on first use; the method is synchronized so two threads cannot build two
            // instances.
            instance = new SessionManager(MyApplication.getInstance());
        }
        return instance;
    }

    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public void setDeviceId(String deviceId) {
        prefs.edit().putString("device_id", deviceId).apply();
    }

    public String getSerialNumber() {
        return prefs.getString("serial_number", null);
    }

    public void setSerialNumber(String serialNumber) {
        prefs.edit().putString("serial_number", serialNumber).apply();
    }

    public ServiceInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ServiceInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public boolean hasConnectionInfo() {
        return connectionInfo != null;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * 注销：手机号保留（登录页据此填好手机号），其余清除
     */
    public void reset() {
        // apply() writes to disk in the background, but later reads in this process already see
        // the removal.
        prefs.edit().remove("serial_number").apply();
        connectionInfo = null;
        // Goes back to true here whatever the saved preference says; the preference is read again
        // only when a new instance is built.
        autoConnect = true;
        loggedIn = false;
    }
}
