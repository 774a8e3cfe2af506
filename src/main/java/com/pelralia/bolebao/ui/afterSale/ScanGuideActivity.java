/*
 * Shows guide text loaded from the server and opens a customer-service chat when the
 * online-consult view is tapped. The load starts in onCreate and its callback fills contentText,
 * while the chat intent is built only on tap.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.response.ContentResponse;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.LogUtils;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;

public class ScanGuideActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeTag(EvaluateActivity.class);

    private TextView contentText;

    private TextView onlineConsultText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_guide);
        contentText = (TextView) findViewById(R.id.content);
        onlineConsultText = (TextView) findViewById(R.id.online_consult);
        // The callback puts the response's content field into contentText as the guide text.
        NetworkApi.loadDeviceList(this, logTag, new NetworkApi.ResultCallback<ContentResponse>() {
            @Override
            public void onResult(ContentResponse result) {
                contentText.setText(result.content);
            }
        });
        onlineConsultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerNetworkReceiver();
            }
        });
    }

    /**
     * Registers no receiver. It builds the chat screen's client info from the session, with "name"
     * from the connection info and "tel" set to the device id, then starts the intent the SDK
     * builder returns.
     */
    private void registerNetworkReceiver() {

        HashMap<String, String> clientInfo = new HashMap<>();
        clientInfo.put("name", SessionManager.getInstance().getConnectionInfo().name);
        clientInfo.put("tel", SessionManager.getInstance().getDeviceId());

        MQIntentBuilder meiqiaSDK = new MQIntentBuilder(this);
        Intent intent = meiqiaSDK.setClientInfo(clientInfo).build();
        startActivity(intent);
    }

}
