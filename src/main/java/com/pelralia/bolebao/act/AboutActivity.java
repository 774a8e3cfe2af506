/*
 * Shows the about screen. It reads the installed version name from the package manager, starts
 * VersionCheckService to look for an update, and opens ResponseWebViewActivity when the response
 * text is tapped.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.droid.net.VersionCheckService;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		
		PackageInfo pi = null;
		// If the package lookup throws NameNotFoundException, pi stays null and tv_version keeps
		// whatever text the layout gives it.
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
				
		if(pi != null){
			TextView versionText = (TextView)findViewById(R.id.tv_version);
	        versionText.setText(pi.versionName);
		}
		
		checkUpdate();
		
		TextView tv_about_response=(TextView) findViewById(R.id.tv_about_response);
		tv_about_response.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, ResponseWebViewActivity.class);
				startActivity(intent);
			}
		});
	}
		
	private void checkUpdate(){
		// The extras name the download service class, the package to update, the JSON to check and
		// whether to show a notification. VersionCheckService reads them by these exact keys.
		Intent updateIntent = new Intent(this, VersionCheckService.class);
		updateIntent.putExtra("download", "com.pelralia.bolebao.service.MyDownloadApkService");
		updateIntent.putExtra("package", "com.pelralia.bolebao");
		updateIntent.putExtra("urlString", "http://updates.example/files/app-version.json");
        updateIntent.putExtra("notification", true);
        startService(updateIntent);
	}
	
	/**
	 * The View parameter gives it the signature an android:onClick layout attribute requires.
	 */
	public void goBack(View v){
		this.finish();
	}
}
