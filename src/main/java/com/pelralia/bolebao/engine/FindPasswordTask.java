/*
 * Submits a new password for a username together with the SMS code that authorizes the change,
 * posting to the new-password endpoint, and reports the outcome to a Handler. A thrown exception,
 * an empty body or malformed JSON sends empty message 4097. Success sends empty message 4098, and
 * any other reply sends 4099 with its msg text. No stored preferences are read, so only the
 * constructor arguments go into the request.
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

public class FindPasswordTask extends AbstractHttpTask {
	private Handler handler;
	private String username;
	private String smsCode;
	private String password;
	private boolean issuccess;
	
	public FindPasswordTask(Handler handler,String username,String smsCode,String password) {
		super();
		this.handler = handler;
		this.username = username;
		this.smsCode = smsCode;
		this.password = password;
	}



	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", username));
		// The form names differ from the field names: the password field is sent as newpassword
		// and smsCode as messagecode.
		parameters.add(new BasicNameValuePair("newpassword", password));
		parameters.add(new BasicNameValuePair("messagecode", smsCode));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		String result = null;
		try {
			result = doPost3("http://service.example/api/account/password/submit/newpassword", entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(4097);
			return;
		}

		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(4097);			
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				issuccess = jo.optBoolean("success");
				if (issuccess) {
					handler.sendEmptyMessage(4098);
				} else {
					String msg = jo.optString("msg");
					Message message = handler.obtainMessage();
					message.what = 4099;
					message.obj = msg;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4097);
			}
		}
		
	}

}
