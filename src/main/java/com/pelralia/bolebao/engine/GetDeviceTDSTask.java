/*
 * Retrieves the TDS figure for one device's home page and reports it to a Handler. run posts
 * accessKey, the stored credentials, the sncode and an "area" value from PreferenceStorage through
 * doPost3. Request failures, empty bodies and bad JSON send 4097, and "success" false sends 8198
 * with "msg". On success only the "average" number is delivered, as a Double obj under 8197, and
 * only when it is finite.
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

/*
 * 设备主页获取TDS列表的线程
 * */
public class GetDeviceTDSTask extends AbstractHttpTask{
	private Handler handler;
	private PreferenceStorage ps;
	private String sncode;
	public GetDeviceTDSTask(Context ctx,Handler handler,String sncode){
		this.handler=handler;
		this.ps = new PreferenceStorage(ctx);
		this.sncode=sncode;
	}
	@Override
	public void run(){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));// accessKey
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));// 用户名
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));// 密码
		parameters.add(new BasicNameValuePair("sncode", sncode));// 设备SN码
		// Concatenating with "" turns whatever getUserxain returns into its string form for the
		// form body.
		parameters.add(new BasicNameValuePair("area", ps.getUserxain()+""));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		String json="";
		try {
			// 获取设备TDS的URI
			String uri = "http://water.example/api/device/tds";
			json = doPost3(uri, entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(4097);
			return;
		}
		// 解析json
		if (StringUtil.isEmpty(json)) {
			handler.sendEmptyMessage(4097);
		} else {
			JSONObject jo;
			try {
				jo = new JSONObject(json);
				boolean result=jo.optBoolean("success");
				String msg=jo.optString("msg");
				// optDouble returns NaN when "average" is absent or not numeric, and the check
				// below filters that case out.
				double average=jo.optDouble("average");
				if (result) {
					Message listmMessage = handler.obtainMessage();
					listmMessage.what = 8197;
					// The double is autoboxed, so a receiver must cast obj to Double, not to
					// String.
					listmMessage.obj = average;
					// 只发送有限的数值
					if((!Double.isNaN(average)) && 
							(!Double.isInfinite(average))){
						handler.sendMessage(listmMessage);
					}
				}else{
					Message message = handler.obtainMessage();
					message.what = 8198;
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
