/*
 * Fetches filter information for one device, identified by its SN code, using the username and
 * password stored in PreferenceStorage, and reports it to a Handler. run posts a UTF-8 form with
 * accessKey, the credentials and sncode through doPost3. A thrown request, an empty body or
 * unparseable JSON each send code 4097. A reply with "success" true sends 8199 whose obj is the
 * whole raw JSON string; otherwise 8200 carries the "msg" text.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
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

public class GetDeviceFiltersTask extends AbstractHttpTask {

	private Handler handler;
	/**
	 * Built from the constructor's Context. Credentials are read from it only when run executes,
	 * so a login change made between construction and run is picked up.
	 */
	private PreferenceStorage ps;
	private String sncode;

	public GetDeviceFiltersTask(Context ctx, Handler handler, String sncode) {
		this.handler = handler;
		this.ps = new PreferenceStorage(ctx);
		this.sncode = sncode;
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey",
				"YOUR_ACCESS_KEY"));// accessKey
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));// 用户名
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));// 密码
		parameters.add(new BasicNameValuePair("sncode", sncode));// 设备SN码
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String json = "";
		try {// 获取设备滤芯信息的URI
			String uri = "http://water.example/api/device/filter";
			json = doPost3(uri, entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(4097);
			return;
		}
		if (StringUtil.isEmpty(json)) {
			handler.sendEmptyMessage(4097);
		} else {
			JSONObject jo;
			try {
				jo = new JSONObject(json);
				boolean result = jo.optBoolean("success");
				String msg = jo.optString("msg");
				if (result) {
					Message listmMessage = handler
							.obtainMessage();
					listmMessage.what = 8199;
					// The unparsed reply is passed on, so the receiver must parse the filter
					// fields itself.
					listmMessage.obj = json;
					handler.sendMessage(listmMessage);
				} else {
					Message message = handler.obtainMessage();
					message.what = 8200;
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
