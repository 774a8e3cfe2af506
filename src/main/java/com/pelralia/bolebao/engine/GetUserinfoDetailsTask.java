/*
 * Requests account details from the server with the stored username and password and reports back
 * through the caller's Handler. run builds a GET URL the same way as the sync task and calls
 * doGet. On success it sends the raw JSON as obj. A refusal sends 4659 with the server's msg. An
 * empty body or any exception sends an empty 4659.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONObject;

public class GetUserinfoDetailsTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;

	public GetUserinfoDetailsTask(Context ctx,Handler handler) {
		this.handler = handler;
		
		ps = new PreferenceStorage(ctx);
		
	}


	public void run() {
		Uri u = Uri.parse("http://api.server.example/api/account/details");
		Uri.Builder builder = u.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		u = builder.build();
		String url_all_devices = u.toString();
		
		try {
			String json = doGet(url_all_devices);
			if (StringUtil.isEmpty(json)) {
				handler.sendEmptyMessage(4659);
			} else {
				JSONObject jo = new JSONObject(json);
				boolean result = jo.optBoolean("success");
				
				String msg = jo.optString("msg");
				if (result) {
					// Unlike the failure paths, this message sets only obj and leaves what as
					// obtainMessage provides it.
					Message listmMessage = handler.obtainMessage();
					
					listmMessage.obj = json;
					
					handler.sendMessage(listmMessage);
					
				} else {
					Message message = handler.obtainMessage();
					message.what = 4659;
					message.obj = msg;
					handler.sendMessage(message);
				
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
			handler.sendEmptyMessage(4659);
		}
	}

}
