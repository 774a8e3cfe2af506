/*
 * Posts the stored credentials and one SN code as a UTF-8 form on a worker thread, then turns the
 * reply into one handler message. A missing reply and a reply that is not JSON both count as a
 * network error; only a JSON reply whose success is true counts as verified.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 验证设备唯一码（sncode）的线程：0x1101 网络错误，0x1102 验证成功，0x1103 验证失败（obj 为服务器 msg）
 */
public class VertifySNcodeTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;
	private String sncode;

	public VertifySNcodeTask(Context ctx, Handler handler, String sncode) {
		this.handler = handler;
		this.ps = new PreferenceStorage(ctx);
		this.sncode = sncode;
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
			// Failures here are only printed; the null result then falls into the network-error
			// branch below.
			result = doPost3("http://service.example/api/device/verify", entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(0x1101);
			return;
		}
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.optBoolean("success")) {
				handler.sendEmptyMessage(0x1102);
			} else {
				// The server's msg travels as the message's obj; optString gives an empty string
				// when the reply has no msg.
				handler.sendMessage(handler.obtainMessage(0x1103, jo.optString("msg")));
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(0x1101);
		}
	}
}
