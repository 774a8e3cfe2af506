/*
 * Requests an SMS verification code for a sign-up username and reports the outcome to a Handler;
 * run is meant to execute off the UI thread. run posts the accessKey and username as a UTF-8 form
 * body through the inherited doPost3, parses the reply as JSON, and sends exactly one message.
 * Code 0 covers a thrown request, an empty body or unparseable JSON; 13107 means "success" was
 * true; 17476 carries the server's "msg" text otherwise.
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

/*
 * 获取短信验证码的线程
 * */
public class GetCodeTask extends AbstractHttpTask {

	/**
	 * Receives every result message, which its handleMessage sees on the handler's own looper
	 * thread.
	 */
	private Handler handler;
	private String username;

	public GetCodeTask(Handler handler,String username) {
		this.handler = handler;
		this.username=username;
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));//accessKey
		parameters.add(new BasicNameValuePair("username", username));//用户名
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		String json="";
		try {
			// 获取短信验证码的URI
			String uri = "http://water.example/api/account/signup/get/smscode";
			json = doPost3(uri, entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			return;
		}

		// 解析json
		if (!StringUtil.isEmpty(json)) {
			JSONObject jo;
			try {
				jo = new JSONObject(json);
				// optBoolean yields false when "success" is missing or not a boolean, so such a
				// reply falls to the 17476 branch.
				boolean isSuccess = jo.optBoolean("success");
				String getcoderesult = jo.optString("msg");
				if (isSuccess) {
					handler.sendEmptyMessage(13107);
				} else {
					// obtainMessage takes a pooled Message that is already targeted at this
					// handler.
					Message message = handler.obtainMessage();
					message.what =17476;
					message.obj = getcoderesult;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}else{
			handler.sendEmptyMessage(0);
		}
			
	}

}
