/*
 * Fetches details for one device by serial code from the device details endpoint, sending the
 * stored credentials and the stored area value, and reports the outcome to a Handler. A thrown
 * exception, an empty body or unparsable JSON gives empty message 4097. A success flag of true
 * gives 4098 with the full response text, and any other reply gives 4099 with its msg field.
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

public class DevicedetailsTask extends AbstractHttpTask{
	private String sncode;
	private PreferenceStorage ps;
    private Handler handler;
	
	public DevicedetailsTask(Context ctx,Handler handler,String sncode) {
		this.handler = handler;
		this.ps = new PreferenceStorage(ctx);
		this.sncode = sncode;
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey",
				"YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("sncode", sncode));
	    // String concatenation turns the area value into text whatever its type, so a number such
	    // as 3 is sent as "3" and a null reference as "null".
	    parameters.add(new BasicNameValuePair("area", ps.getUserxain()+""));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		String result = null;
		try {
			result = doPost3("http://service.example/api/device/details", entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(4097);
			return;
		}

		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(4097);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				boolean issuccess = jo.optBoolean("success");
				if (issuccess) {
					Message msg = handler.obtainMessage();
					msg.what = 4098;
					msg.obj = result;
					// The raw response string is passed as obj, not the parsed JSONObject, so the
					// receiving handler has to parse it again to read the details.
					handler.sendMessage(msg);
				} else {
					String msg = jo.optString("msg");
					Message message = handler.obtainMessage();
					message.obj = msg;
					message.what = 4099;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4097);
			}
		}
	
	}
}
