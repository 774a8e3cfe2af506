/*
 * Logs the stored user in by POSTing a URL-encoded form to the account login endpoint and reports
 * the outcome to the caller's Handler. The constructor reads the app's version name and the locale
 * country once. run sends the credentials, that version, the fixed app type "1" and the stored
 * push token. A success reply sends 4660 and a refusal sends 70197 with the server's msg.
 * Transport errors, empty replies and unparsable JSON send 4659.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;
	private String appVersion;
	private String country;

	public LoginTask(Context ctx, Handler handler) {
		this.handler = handler;
		ps = new PreferenceStorage(ctx);
		// app版本
		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = null;
		try {
			// Flag 0 requests no extra package data, since only versionName is read; if the lookup
			// throws, appVersion stays null.
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (info != null) {
			appVersion = info.versionName;
		}
		this.country = ctx.getResources().getConfiguration().locale.getCountry();

	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		//访问值
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		//用户名
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		//密码
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		// app版本号，
		parameters.add(new BasicNameValuePair("appVersion", appVersion));
		// android:1
		parameters.add(new BasicNameValuePair("appType", "1"));
		//推送的Token
		parameters.add(new BasicNameValuePair("token", ps.getToken()));
		
		UrlEncodedFormEntity entity = null;
		try {
			// UTF-8 is a charset every Java runtime must support, so this empty catch is not
			// expected to run.
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		String loginURL = "http://api.server.example/api/account/login";
		String json = null;
		try {

			json = this.doPost3(loginURL, entity);

		} catch (Exception e) {
			handler.sendEmptyMessage(4659);
			// Returning here ensures a failed request produces only the single 4659 message.
			return;
		}

		if (StringUtil.isEmptyJson(json)) {
			handler.sendEmptyMessage(4659);
		} else {
			try {
				JSONObject jo = new JSONObject(json);
				boolean result = jo.optBoolean("success");
				String msg = jo.optString("msg");
				if (result) {
					handler.sendEmptyMessage(4660);

				} else {

					Message message = handler.obtainMessage();
					message.what = 70197;
					message.obj = msg;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(4659);
				e.printStackTrace();
			}

		}

	}

}
