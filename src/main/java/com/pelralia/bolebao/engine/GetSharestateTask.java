/*
 * Fetches share text from the share-word endpoint with a GET that carries only the accessKey, then
 * reports to a Handler. Empty replies and any exception send 4097. "success" true sends 4103 with
 * the raw JSON as obj; otherwise 4104 carries the "msg" text.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONObject;

public class GetSharestateTask extends AbstractHttpTask{
	private Handler handler;
	private PreferenceStorage ps;
	public GetSharestateTask(Context ctx,Handler handler){
		this.handler=handler;
		this.ps = new PreferenceStorage(ctx);
	}
	@Override
	public void run(){
		String uri="http://water.example/api/share/getshareword";
		Uri u=Uri.parse(uri);
		Uri.Builder builder=u.buildUpon();
		// No username or password is added, so this request does not identify the logged-in user.
		builder.appendQueryParameter("accessKey","YOUR_ACCESS_KEY");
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
					listmMessage.what = 4103;
					// The whole reply is handed over, and the receiver extracts the share fields
					// itself.
					listmMessage.obj = json;
					handler.sendMessage(listmMessage);
				} else {
					Message message = handler.obtainMessage();
					message.what = 4104;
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
