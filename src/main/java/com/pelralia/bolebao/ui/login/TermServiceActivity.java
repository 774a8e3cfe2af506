/*
 * Shows the service agreement and works the same way as TermPrivacyActivity: same layout, with a
 * different title string and a different page per locale country.
 */
package com.pelralia.bolebao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.LogUtils;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 服务协议
 */

public class TermServiceActivity extends AppCompatActivity {

    private static final String logTag = LogUtils.makeTag(TermPrivacyActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        // Reuses the privacy layout, so the WebView is looked up under the term_privacy id here as
        // well.
        setContentView(R.layout.activity_term_privacy);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.service_txt));

        ImmersionBar.with(this)
                .a(R.color.colorWhite)
                .a(true)
                .a();

        WebView webView = (WebView) findViewById(R.id.term_privacy);

        // Country CN selects the Chinese page; every other country, including an empty country
        // code, gets the English page.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            webView.loadUrl("https://docs.example/static/weixin/user.htm?id=1");
        } else {
            webView.loadUrl("https://docs.example/static/weixin/user-english.htm?id=1");
        }
    }

    public void onBack(View view){
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).b();
        super.onDestroy();
    }
}
