/*
 * Registers a new account by POSTing a phone number, password and SMS code to the account signup
 * endpoint and reports the result to the caller's Handler. Unlike the other tasks, it takes all
 * its values from the constructor rather than from stored preferences. Success sends an empty
 * 4369, and a refusal sends 8738 with the server's msg. Any transport error, empty reply or bad
 * JSON sends an empty 0.
 */
package com.pelralia.bolebao.engine;

import android.os.Handler;
import android.os.Message;

import com.pelralia.droid.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupTask extends AbstractHttpTask {
	private Handler handler;
	private String phonenum;
	private String password;
	private String smscode;

	/**
	 * The username argument is kept as phonenum and sent as the username field.
	 */
	public SignupTask(Handler handler, String username, String password,String smscode) {
		this.handler = handler;
		this.phonenum = username;
		this.password = password;
		this.smscode = smscode;
	}

	@Override
	public void run() {
		// The single password is sent as both password and repassword, so this task cannot compare
		// two typed entries; that comparison has to happen before the task is built.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		//访问值
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		//手机号
		parameters.add(new BasicNameValuePair("username", phonenum));
		//第一次密码
		parameters.add(new BasicNameValuePair("password",password));
		//第二次密码
		parameters.add(new BasicNameValuePair("repassword", password));
		//MESSAGECODE
		parameters.add(new BasicNameValuePair("messagecode", smscode));
		
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		String  registerURL= "http://api.server.example/api/account/signup";
		String json;
		try {

			json = this.doPost3(registerURL, entity);

		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			// Returning here ensures a failed request produces only the single message 0.
			return;

		}

		if (StringUtil.isEmptyJson(json)) {
		
			handler.sendEmptyMessage(0);

		} else {
			try {
				JSONObject root = new JSONObject(json);

				boolean success = root.optBoolean("success");

				if (success) {
					
					handler.sendEmptyMessage(4369);

				} else {
					Message msg = handler.obtainMessage();
					msg.what = 8738;
					msg.obj = root.optString("msg");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
	}
}
