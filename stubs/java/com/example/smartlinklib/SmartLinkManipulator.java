package com.example.smartlinklib;

import android.content.Context;

import java.net.SocketException;
import java.net.UnknownHostException;

/** Stand-in for the HF SmartLink SDK (not served), the old version's names over b_2. */
public class SmartLinkManipulator extends b_2 {

    public interface ConnectCallBack {
        void onConnect(ModuleInfo module);

        void onConnectOk();

        void onConnectTimeOut();
    }

    private static SmartLinkManipulator instance;

    public static SmartLinkManipulator getInstence() {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    public void setConnection(String ssid, String password, Context context) throws SocketException, UnknownHostException {
        // Only the SSID is kept in this stub; the SmartLink SDK also sends the password so the
        // module can join the network.
        a(ssid, password, context);
    }

    public void Startconnection(final ConnectCallBack callback) {
        a(new b_2.a_2() {
            @Override
            public void a(com.example.smartlinklib.a_2 module) {
                callback.onConnect((ModuleInfo) module);
            }

            @Override
            public void b() {
                callback.onConnectOk();
            }

            @Override
            public void c() {
                callback.onConnectTimeOut();
            }
        });
    }

    @Override
    protected com.example.smartlinklib.a_2 module(String mac, String ip) {
        return new ModuleInfo(mac, ip);
    }
}
