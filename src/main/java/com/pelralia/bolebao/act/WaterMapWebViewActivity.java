/*
 * Shows a single fixed web page in a full-screen WebView with a title bar, a close button and a
 * refresh button. onCreate binds the views, configures the WebView, starts loading and then shows
 * a progress dialog. The custom WebViewClient shows that dialog again for each in-page link and
 * closes it when a page finishes, copying the page title into the title bar. Back, from the key or
 * the goBack handler, steps through WebView history and ends the activity once no history is left.
 */
package com.pelralia.bolebao.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;

public class WaterMapWebViewActivity extends Activity implements View.OnClickListener {
	private static final String TAG="WaterMapWebViewActivity";
	private WebView wv;
	private TextView wv_title;
	private ImageView web_stop;
	private ImageView wv_refresh;
	private ProgressDialog proDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initview();
		initSetting();
		loadappUrl();
		proDialog=new ProgressDialog(this);
		proDialog.setMessage(getResources().getString(R.string.tip_loadate_wait));
		// Skipped while the activity is finishing, so the dialog is never attached to a closing
		// window.
		if(!isFinishing()){
			proDialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(proDialog!=null && proDialog.isShowing()){
			proDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void initview(){
		wv=(WebView) findViewById(R.id.wv);
		wv_title=(TextView) findViewById(R.id.wv_title);
		web_stop=(ImageView) findViewById(R.id.wv_stop);
		wv_refresh=(ImageView) findViewById(R.id.wv_refresh);
		wv_refresh.setOnClickListener(this);
		web_stop.setOnClickListener(this);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initSetting(){
		WebSettings ws=wv.getSettings();
		ws.setSupportZoom(true);//设置浏览器是否可以缩放。
		ws.setBuiltInZoomControls(true);//设置浏览器是否可以用户输入内容缩放
		ws.setJavaScriptEnabled(true);//设置  支持运行js
		wv.setWebViewClient(new WebViewClient(){
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it elsewhere, and lets the loading dialog reappear for each navigation.
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				view.loadUrl(url);
				proDialog.show();
				return true;//分别编写重定向函数。
			}
			
			public void onPageFinished(WebView view,String url){
				//网页加载完毕后，获取页面标题。
				wv_title.setText(wv.getTitle());
				proDialog.dismiss();
			}
		});
	}
	
	/**
	 * 加载要显示的网页地址。
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadappUrl(){
		wv.loadUrl("http://map.vendor.example/");
	}
	
	/**
	 * 点击返回键。
	 */
	public void goBack(View v){
		if(wv.canGoBack()){
			wv.goBack();
		}else{
			finish();
		}
	}
	
	/**
	 * 点击软件上的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_BACK is always consumed by returning true; every other key falls through to the
		// default handling.
		boolean isbool=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(wv.canGoBack()){
				wv.goBack();
			}else{
				finish();
			}
			isbool= true;
		}else{
			isbool=super.onKeyDown(keyCode, event);
		}
		return isbool;
	}

	@Override
	public void onClick(View v) {
		switch( v.getId()){
		case R.id.wv_stop:
			finish();
			break;
		case R.id.wv_refresh:
			wv.reload();
			break;
		}
	}
}
