/*
 * Sends the forgot-password verification-code request for a username and reports to a Handler. run
 * posts the accessKey and username through doPost3 and parses the JSON reply inside the same try.
 * A request failure, an empty body or unparseable JSON therefore all yield code 4097. A true
 * "success" yields 4098; anything else yields 4099 with the reply's "msg" text as obj.
 */
package com.pelralia.bolebao.engine;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 忘记密码 发送验证码
 * */
public class GetCodeTaskForFindPassword extends AbstractHttpTask {

	private Handler handler;
	private String username;
	/**
	 * Written only by run, and it stays false unless the reply has "success" true.
	 */
	private boolean isSuccess;
	public GetCodeTaskForFindPassword(Handler handler,String username) {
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
			// 忘记密码发送验证码的URI
			String uri = "http://water.example/api/account/password/forget";
			json = doPost3(uri, entity);
			
			JSONObject jo;
				jo = new JSONObject(json);
				isSuccess=jo.optBoolean("success");
				if(jo.optBoolean("success"))
					isSuccess=true;
				// json is reused to hold the "msg" text, which becomes the 4099 message's obj;
				// optString gives "" when "msg" is absent.
				json= jo.optString("msg");
		} catch (Exception e) {
			handler.sendEmptyMessage(4097);
			return;
		}
		if(isSuccess){
			handler.sendEmptyMessage(4098);
		}else{
			Message message = handler.obtainMessage();
			message.obj = json;
			message.what = 4099;
			handler.sendMessage(message);
		}
	}

}
