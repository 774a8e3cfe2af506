/*
 * Shows a bundled HTML page in a WebView, choosing a Chinese or English asset from the device
 * language, and lets the back key step back through pages visited in the WebView before it closes
 * the screen.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.pelralia.bolebao.R;

import java.util.Locale;

public class ResponseWebViewActivity extends Activity{
private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_responsewebview);
	initview();
	loadappUrl();

    }

    private void initview() {
	wv = (WebView) findViewById(R.id.wv);
    }

    public void loadappUrl(){
	if(isChinese()){
	    wv.loadUrl("file:///android_asset/index.html");
	}else{
	    wv.loadUrl("file:///android_asset/disclamer_en.htm");
	}
    }

    public void goBack(View V){
	finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when no history is left does the key close
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private boolean isChinese(){
	Locale locale = getResources().getConfiguration().locale;
	String language = locale.getLanguage();
	// Language codes are lowercase, so "zh" picks index.html and, for example, "en" picks
	// disclamer_en.htm.
	return language.endsWith("zh");
    }
}
