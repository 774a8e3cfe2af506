/*
 * Opens an in-app web store page. onCreate starts GetSynLoginTask on a background thread with the
 * handler, sets up the WebView and shows a loading dialog. On success the handler takes the "js"
 * field from the returned JSON, loads it as an HTML page with cookies cleared, then moves to the
 * store address 2 s later. On a network or sync failure it loads the store address directly. Links
 * open inside the same WebView, and Back walks its history before closing the screen.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.GetSynLoginTask;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LebaoStoreWebViewActivity extends Activity implements OnClickListener{
	private static final String TAG = "WebViewActivity";
	private WebView wv;
	private TextView wv_title;
	private ImageView web_stop;
	private ImageView wv_refresh;
	private ProgressDialog proDialog;
	private String jscript;
	
	public static final int NET_ERROR = 6002;
	public static final int SYNLOGSUCCES = 6001;
	public static final int SYNLOGFAIL = 6003;
	
	/**
	 * Created on the main thread, so each result from the task is handled there, and only after
	 * onCreate has returned, once the settings and client are in place.
	 */
	Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SYNLOGSUCCES:
				String js = (String) msg.obj;
				if(!StringUtil.isEmpty(js)){
					try {
						// If parsing fails, jscript keeps its earlier value (null at first), but
						// loadappUrl still runs and the store page still follows.
						JSONObject root = new JSONObject(js);
						jscript = root.optString("js");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadappUrl();
				break;
			case NET_ERROR:
				System.out.println("net_error");
				wv.loadUrl("http://www.shop-site.example/");
				break;
			case SYNLOGFAIL:
				System.out.println("SYNLOGFAIL");
				wv.loadUrl("http://www.shop-site.example/");
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		initview();
		
		GetSynLoginTask synLoginTask = new GetSynLoginTask(this, handler);
		new Thread(synLoginTask).start();
		
		initSetting();	
		
		proDialog = new ProgressDialog(this);
		proDialog.setMessage(getResources().getString(R.string.tip_loadate_wait));
		// Avoids showing a dialog on an activity that is already closing.
		if (!isFinishing()) {
			proDialog.show();
		}
	}
	
	private void initview(){
		wv = (WebView) findViewById(R.id.wv);
		wv_title = (TextView) findViewById(R.id.wv_title);
		web_stop = (ImageView) findViewById(R.id.wv_stop);
		wv_refresh = (ImageView) findViewById(R.id.wv_refresh);
		wv_refresh.setOnClickListener(this);
		web_stop.setOnClickListener(this);
	}
	
	private void initSetting(){
		WebSettings ws = wv.getSettings();
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setAppCacheEnabled(false);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same WebView and returns true so navigation never leaves
				// the app, then shows the loading dialog until onPageFinished.
				view.loadUrl(url);
				if (!isFinishing()) {
					proDialog.show();
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Keeps the previous title when the page has none or is a blank page.
				if(wv.getTitle()!=null && ! wv.getTitle().contains("about:blank")){
					wv_title.setText(wv.getTitle());
				}
				dismissLoaddateDialog();
			}
			
		});
	}
	
	public void loadappUrl(){
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies are cleared before the script page loads, so it runs without cookies left from
		// earlier sessions.
		cookieManager.removeAllCookie();	
		wv.loadDataWithBaseURL("", jscript, "text/html", "", "");
		
		// The store page replaces the script page after 2000 ms, giving the script that long to
		// run.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				wv.loadUrl("http://www.shop-site.example/");
				Log.d(TAG, "Enter in store website");
			}
		}, 2000);
	}
	
	public void goBack(View view){
		if(wv.canGoBack()){
			wv.goBack();
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, with true returned; other keys fall through to the
		// default handling.
		boolean bk = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(wv.canGoBack()){
				wv.goBack();
			}else{
				finish();
			}
		}else{
			bk=super.onKeyDown(keyCode, event);
		}
		return bk;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wv_refresh:
			wv.reload();
			break;
		case R.id.wv_stop:
			finish();
			break;
		}
		
	}
	
	private void dismissLoaddateDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		// Closes the dialog so it is not left attached to a destroyed window.
		dismissLoaddateDialog();
		super.onDestroy();
	}
}
