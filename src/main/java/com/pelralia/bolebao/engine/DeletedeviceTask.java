/*
 * Requests deletion of the device identified by sncode through the device delete endpoint, sending
 * the stored username and password, and reports the outcome to a Handler. An exception from
 * doPost3, an empty body or a JSONException sends empty message 4353. A reply with success true
 * sends empty message 4356, and any other JSON object sends 4357 with its msg text.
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

public class DeletedeviceTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;
	private String sncode;
	private boolean issuccess;
	
	/**
	 * The Handler argument is named mhandler but is kept in the field handler, and every message
	 * from run goes to it.
	 */
	public DeletedeviceTask(Context ctx,Handler mhandler,String sncode) {
		this.handler = mhandler;
		this.sncode = sncode;
		this.ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("sncode", sncode));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		String result = null;
		try {
			result = doPost3("http://service.example/api/device/delete", entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(4353);
			return;
		}

		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(4353);			
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// A missing or non-boolean success field reads as false, so the reply yields 4357
				// with msg. That msg is the empty string when the field is absent, because
				// optString returns "" in that case.
				issuccess = jo.optBoolean("success");
				if (issuccess) {
					handler.sendEmptyMessage(4356);
				} else {
					String msg = jo.optString("msg");
					Message message = handler.obtainMessage();
					message.what = 4357;
					message.obj = msg;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4353);
			}
		}
		
	}

}
