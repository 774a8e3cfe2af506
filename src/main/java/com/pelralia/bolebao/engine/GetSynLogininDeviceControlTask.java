/*
 * Fetches account sync data from the server with the stored credentials and reports the outcome to
 * the caller's Handler. run builds a GET URL, calls doGet and sends exactly one message: 1001 with
 * the raw JSON, 1002 with the server's msg, or 4097 when the body is empty or any exception is
 * thrown.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONObject;

public class GetSynLogininDeviceControlTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;

	public GetSynLogininDeviceControlTask(Context ctx, Handler handler) {
		this.handler = handler;

		ps = new PreferenceStorage(ctx);

	}

	public void run() {
		Uri u = Uri.parse("http://api.server.example/api/account/sync");
		// Uri.Builder percent-encodes each appended value, so credentials containing spaces or
		// symbols survive in the query string.
		Uri.Builder builder = u.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		u = builder.build();
		String url_all_devices = u.toString();

		try {
			String json = doGet(url_all_devices);
			if (StringUtil.isEmpty(json)) {
				handler.sendEmptyMessage(4097);
			} else {
				JSONObject jo = new JSONObject(json);
				// A missing or non-boolean success field reads as false, which routes the reply to
				// 1002 with msg defaulting to an empty string.
				boolean result = jo.optBoolean("success");

				String msg = jo.optString("msg");
				if (result) {
					Message listmMessage = handler.obtainMessage();
					listmMessage.what = 1001;
					listmMessage.obj = json;

					handler.sendMessage(listmMessage);

				} else {
					Message message = handler.obtainMessage();

					message.what = 1002;
					message.obj = msg;
					handler.sendMessage(message);

				}

			}
		} catch (Exception e) {

			// 获取数据失败
			handler.sendEmptyMessage(4097);
			e.printStackTrace();
		}
	}
}
