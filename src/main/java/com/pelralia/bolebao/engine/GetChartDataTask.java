/*
 * Requests chart data for one device and one time value with a GET whose query string carries the
 * stored credentials, sncode and time, and reports the outcome to a Handler. The whole exchange
 * sits in one try block, so any exception, including a JSON parse failure, sends empty message
 * 4097. An empty body sends 4097 as well. A success flag of true sends 4098 with the raw JSON, and
 * otherwise the task sends 4099 with the msg field.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONObject;

public class GetChartDataTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;
	private String sncode;
	private String time;

	public GetChartDataTask(Context ctx,Handler handler,String sncode,String time) {
		this.handler = handler;
		this.ps = new PreferenceStorage(ctx);
		this.sncode = sncode;
		this.time = time;
	}
	
	@Override
	public void run() {
		Uri uri = Uri.parse("http://service.example/api/device/chart");
		Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey","YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		builder.appendQueryParameter("sncode", sncode);
		builder.appendQueryParameter("time", time);
		// appendQueryParameter percent-encodes each key and value, so spaces or symbols in time or
		// the password stay within their own query parameter.
		String urlString = builder.build().toString();
		
		try {
			String json = doGet(urlString);
			if(StringUtil.isEmpty(json)) {
				handler.sendEmptyMessage(4097);
			} else {
				JSONObject jo = new JSONObject(json);
				boolean result = jo.optBoolean("success");
				String msg = jo.optString("msg");
				if(result) {
					Message listmMessage = handler.obtainMessage();
					listmMessage.what = 4098;
				    listmMessage.obj = json;
					handler.sendMessage(listmMessage);
				} else {
					Message message = handler.obtainMessage();
					message.what = 4099;
					message.obj = msg;
					handler.sendMessage(message);
				}
			}
		} catch (Exception ex) {
			handler.sendEmptyMessage(4097);
			ex.printStackTrace();
		}	
	}
}
