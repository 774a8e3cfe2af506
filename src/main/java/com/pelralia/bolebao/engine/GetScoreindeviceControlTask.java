/*
 * Queries the same points endpoint as GetScoreTask, but passes the outcome on rather than storing
 * it. run sends a GET with accessKey and the stored credentials. Empty replies and any exception
 * send 4097; "success" true sends 4101 with the whole JSON string as obj; anything else sends 4102
 * with the "msg" text.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONObject;

public class GetScoreindeviceControlTask extends AbstractHttpTask{
	private Handler handler;
	/**
	 * Used only to read username and password at run time.
	 */
	private PreferenceStorage ps;
	public GetScoreindeviceControlTask(Context ctx,Handler handler){
		this.handler=handler;
		this.ps = new PreferenceStorage(ctx);
	}
	@Override
	public void run(){
		String uri="http://water.example/api/score/getscore";
		Uri u=Uri.parse(uri);
		Uri.Builder builder=u.buildUpon();
		builder.appendQueryParameter("accessKey","YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		String urlString=builder.build().toString();
		String json = "";
		try {
			json = doGet(urlString);
			// 解析json
			if (StringUtil.isEmpty(json)) {
				handler.sendEmptyMessage(4097);
			} else {
				JSONObject jo = new JSONObject(json);
				boolean result = jo.optBoolean("success");
				String msg = jo.optString("msg");
				if (result) {
					Message listmMessage = handler.obtainMessage();
					listmMessage.what = 4101;
					// The score stays inside this JSON, so the receiver must parse it out.
					listmMessage.obj = json;
					handler.sendMessage(listmMessage);
				} else {
					Message message = handler.obtainMessage();
					message.what = 4102;
					message.obj = msg;
					handler.sendMessage(message);
				}
			}
		
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(4097);
		}
		
	}
}
