/*
 * Base activity that keeps a connectivity receiver registered for the activity's lifetime and asks
 * TcpManager to reconnect when a network comes up. onCreate finishes an activity that was only
 * brought to the front before doing any setup; otherwise it registers the receiver and applies
 * ImmersionBar settings. onDestroy undoes both.
 */
package com.pelralia.bolebao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.gyf.barlibrary.ImmersionBar;

public class BaseActivity extends AppCompatActivity {

    private BroadcastReceiver networkReceiver;

    /**
     * Layout click handler that behaves like the system back key.
     */
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An activity reached with BROUGHT_TO_FRONT finishes and returns before registering, so
        // networkReceiver stays null there, which is why onDestroy checks it for null.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        registerNetworkReceiver();

        ImmersionBar.with(this).a(R.color.colorWhite).a(true).a();
    }

    @Override
    protected void onDestroy() {
        if (networkReceiver != null) unregisterReceiver(networkReceiver);
        ImmersionBar.with(this).b();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void registerNetworkReceiver() {
        // Each activity instance registers its own receiver, so with several activities alive,
        // each one calls connectIfConfigured on the same connectivity change.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] infos = connManager.getAllNetworkInfo();
                boolean hasNetwork = false;
                // Any single connected network counts: with Wi-Fi down but mobile data connected,
                // hasNetwork is still true.
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].isConnected()) {
                        hasNetwork = true;
                        break;
                    }
                }

                //when a network is connected, ask the tcp connection to reconnect to the server..
                if (SessionManager.getInstance().hasConnectionInfo()
                        && !isFinishing() && hasNetwork) {
                    Log.d("tcp", "receiver connect to server.");
                    TcpManager.getInstance().connectIfConfigured();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
