/*
 * Shows a web page in an embedded WebView with a title bar and refresh, back and close controls.
 * The start URL comes from the "url" extra, or a fixed default when that is blank. Before it
 * opens, an account sync request runs behind a loading dialog. On success, the response token is
 * loaded as HTML, and pendingDataLoad makes onPageFinished open the start URL once that content
 * finishes. A failed or erroring sync opens the start URL directly. Cookies are cleared before any
 * loading.
 */
package com.pelralia.bolebao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.request.AccountSyncRequest;
import com.pelralia.bolebao.network.response.TokenResponse;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.LoadingDialog;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class LebaoMallActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = LogUtils.makeTag(LebaoMallActivity.class);
    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView refreshButton;
    private TextView closeButton;
    private CircularProgressView progressBar;

    private String url;
    /**
     * Set only after the sync content is handed to the WebView. onPageFinished reads it and clears
     * it, so the start URL follows that content once.
     */
    private boolean pendingDataLoad = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lebao_mall);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        if(CommonUtils.isBlank(url)){
            url = "https://mall.example/";
        }
        // Views and settings must exist before loadMallPage, because its callbacks use webView.
        initViews();
        initWebSettings();
        loadMallPage();
    }

    private void initViews(){
        webView = (WebView)findViewById(R.id.web_view_mall);
        titleView = (TextView)findViewById(R.id.title);
        backButton = (ImageView)findViewById(R.id.back);
        refreshButton = (ImageView)findViewById(R.id.refresh);
        closeButton = (TextView)findViewById(R.id.close);
        progressBar = (CircularProgressView)findViewById(R.id.progress_bar);
        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished, url: " + url);
                progressBar.setVisibility(View.INVISIBLE);
                // The flag is cleared before loadStartUrl so that the start page's own
                // onPageFinished does not load it again.
                if(pendingDataLoad){
                    pendingDataLoad = false;
                    loadStartUrl();
                }
                // A null title, or one containing "about:blank", leaves the previous title in
                // place.
                if(view.getTitle() != null && !view.getTitle().contains("about:blank")){
                    titleView.setText(view.getTitle());
                    titleView.setSelected(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted, url: " + url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError, errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading, url: " + url);
                // Only logs. Returning the default result lets the WebView load the link itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "onReceivedHttpError");
            }
        });
    }

    private void initWebSettings(){
        // Cookies are wiped each time the screen is created, so none from an earlier visit go with
        // these requests.
        CookieManager.getInstance().removeAllCookie();
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
    }

    private void loadMallPage(){
        // Both callbacks dismiss this dialog before any page load starts.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Request request = new AccountSyncRequest(new VolleyCallbacks.ResponseListener<TokenResponse>() {
            @Override
            public void onResponse(TokenResponse response) {
                loadingDialog.dismiss();
                if(response.success){
                    pendingDataLoad = true;
                    // The response token becomes the page's HTML. The mall address is the base
                    // URL, so relative references resolve against that site, and the history URL
                    // is empty.
                    webView.loadDataWithBaseURL("https://mall.example/", response.token, "text/html", "UTF-8", "");
                } else {
                    loadStartUrl();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                loadStartUrl();
            }
        }).setTag((Object)TAG);
        VolleyPlus.getInstance().add(request);
    }

    private void loadStartUrl(){
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Pending sync requests are cancelled before the WebView is destroyed, so their callbacks
        // are not delivered afterwards.
        VolleyPlus.getInstance().cancelAll(TAG);
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history, and the screen closes only when no history is left.
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh:
                webView.reload();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.close:
                // Close calls the superclass directly, skipping web history, so the screen closes
                // at once.
                super.onBackPressed();
                break;
        }
    }

}
