/*
 * Fetches the stored user's points with a GET and saves them into PreferenceStorage instead of
 * handing them to the Handler. An empty reply or any exception sends 4097, and "success" false
 * sends 70194 with the "msg" text. When "success" is true, no message is sent at all. Callers that
 * need the score read it from preferences after the task finishes.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONObject;

/*
 * 获取积分的线程
 * 
 * */
public class GetScoreTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;

	public GetScoreTask(Context ctx, Handler handler) {
		this.handler = handler;
		this.ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		// 获取积分的URI
		String uri = "http://water.example/api/score/getscore";
		Uri u = Uri.parse(uri);
		Uri.Builder builder = u.buildUpon();
		builder.appendQueryParameter("accessKey",
				"YOUR_ACCESS_KEY");// accessKey
		builder.appendQueryParameter("username", ps.getUsername());// 用户名
		builder.appendQueryParameter("password", ps.getPassword());// 密码
		String urlString = builder.build().toString();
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
					// optInt gives 0 when "score" is missing or not numeric, so a success reply
					// without it stores 0.
					int score = jo.optInt("score");
					// This write happens on the worker thread that runs the task.
					ps.setUserScore(score);
				} else {
					Message message = handler.obtainMessage();
					message.what = 70194;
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
