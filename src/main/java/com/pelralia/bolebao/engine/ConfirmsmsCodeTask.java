/*
 * Checks an SMS verification code for a username against the password validation endpoint and
 * reports the result to a Handler. The post and the JSON parse share one try block, so a network
 * failure, a null body or malformed JSON all end in empty message 4097. On success the task sends
 * empty message 4100; otherwise it replaces result with the reply's msg field and sends 4101 with
 * that text.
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
import org.json.JSONObject;

public class ConfirmsmsCodeTask extends AbstractHttpTask {
	private String username;
	private String messagecode;
	private Handler handler;
	private boolean isSuccess;
	
	public ConfirmsmsCodeTask(Handler handler,String username,String messagecode) {
		this.handler = handler;
		this.username = username;
		this.messagecode = messagecode;
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey",
				"YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", username));
		parameters.add(new BasicNameValuePair("messagecode", messagecode));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		String result = null;
		try {		
		  result = doPost3("http://service.example/api/account/password/validate/messagecode",entity);
		  JSONObject jo = new JSONObject(result);
		  isSuccess = jo.optBoolean("success");
		  if (jo.optBoolean("success")){
			  isSuccess = true;
		  }else {
			  // Overwriting result here matters for the check below: if the server sends no msg,
			  // optString gives "", isEmpty is true, and the caller gets 4097 instead of 4101.
			  result = jo.optString("msg");
		}
		} catch (Exception e) {
		handler.sendEmptyMessage(4097);
		return;
		}

		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(4097);
			return;
		}
		if (isSuccess) {
			handler.sendEmptyMessage(4100);
		} else {
			Message message = handler.obtainMessage();
			message.obj = result;
			message.what = 4101;
			handler.sendMessage(message);
		}
	}

}
