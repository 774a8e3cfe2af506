/*
 * Opens a web page in a full-screen WebView whose target is chosen by integer codes passed in the
 * launching Intent. onCreate binds the title bar, close and refresh buttons, configures the
 * WebView, calls loadappUrl and then shows a progress dialog. The WebViewClient shows that dialog
 * again for every in-page link and dismisses it through dismissLoaddateDialog when a page
 * finishes. Back handling walks the WebView history, but ends the activity when the current title
 * contains about:blank or no history is left.
 */
package com.pelralia.bolebao.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;

/**
 * 打开网站链接的界面。
 *
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	private static final String TAG="WebViewActivity";
	
	private WebView wv;
	private TextView wv_title;
	private ImageView web_stop;
	private ImageView wv_refresh;
	private ProgressDialog proDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		ws.setUseWideViewPort(true);//设置页面可以缩放大小
		ws.setJavaScriptEnabled(true);//设置  支持运行js
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setAppCacheEnabled(false);			//禁止使用缓存
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);	//使用默认的缓存模式
		wv.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				view.loadUrl(url);
				if(!isFinishing()){
					proDialog.show();
				}
				return true;//分别编写重定向函数。
			}
			
			public void onPageFinished(WebView view,String url){
				//网页加载完毕后，获取页面标题。
				if(wv.getTitle()==null||wv.getTitle().contains("about:blank")){
					
				}else{
					wv_title.setText(wv.getTitle());
				}
				dismissLoaddateDialog();
			}
		});
	}
	
	/**
	 * 加载要显示的网页地址。
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadappUrl(){
		// Each code is read with a default of 0, so a missing extra matches none of the branches
		// and nothing is loaded. The checks are separate ifs rather than else-ifs, so an Intent
		// carrying several matching codes triggers each matching load in turn.
		Intent intent=getIntent();
		int ppbuy=intent.getIntExtra("ppbuy", 0);
		int notsyn=intent.getIntExtra("notsyn", 0);
		int newsurlink=intent.getIntExtra("newsurlink", 0);
		// A ppbuy value of 2 clears all cookies and renders the HTML string from the jsppbuy
		// extra. After a 2000 ms delay on a Handler bound to this thread, it navigates to the buy
		// extra, or to the fixed site when that extra is null.
		if(ppbuy==2){
			CookieManager cookieManager=CookieManager.getInstance();
			cookieManager.removeAllCookie();		//清除之前登陆的用户数据。
			String summer=intent.getStringExtra("jsppbuy");
			Log.d(TAG,"开始授权");
			wv.loadDataWithBaseURL("", summer, "text/html", "", "");
			Log.d(TAG,"结束授权");
			final String finalUrl=intent.getStringExtra("buy");
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					wv.loadUrl("http://www.vendor.example/");
					wv.loadUrl(finalUrl!=null?finalUrl:"http://www.vendor.example/");
					Log.d(TAG,"Enter in vendor website");
				}
			}, 2000);
		}
		if(notsyn==3){
			String str=intent.getStringExtra("notsynbuy");
			wv.loadUrl(str!=null?str:"http://www.vendor.example/");
		}
		if(newsurlink==5){
			String str=intent.getStringExtra("newsurl");
			wv.loadUrl(str!=null?str:"http://www.vendor.example/");
		}
	}
	
	
	/**
	 * 点击返回键。
	 */
	public void goBack(View v){
		if(wv.canGoBack()){	//如果历史记录中还有数据的话
			if(wv.getTitle()!=null&&wv.getTitle().contains("about:blank")){
				finish();
			}else{
				wv.goBack();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * 点击软件上的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode!=KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		// Mirrors goBack: with history left, a page titled about:blank closes the activity rather
		// than stepping back.
		if(wv.canGoBack()){
			if(wv.getTitle()!=null&&wv.getTitle().contains("about:blank")){
				finish();
			}else{
				wv.goBack();
			}
		}else{
			finish();
		}
		return true;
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
	
	/**
	 * 取消加载数据的对话框。
	 */
	private void dismissLoaddateDialog(){
		// The null and isShowing checks let onDestroy and onPageFinished call this at any time,
		// including before the dialog exists or after it was dismissed.
		if(this.proDialog!=null&&proDialog.isShowing()){
			proDialog.dismiss();;
		}
	}

	@Override
	protected void onDestroy() {
		dismissLoaddateDialog();
		super.onDestroy();
	}
}
