/*
 * Sends a device's MAC address, device name and Wi-Fi name, with the stored credentials, to the
 * device configure endpoint and reports the result to the caller's Handler. run POSTs a UTF-8 form
 * through doPost3. Success sends 4100 with the raw JSON, and a refusal sends 4101 with the
 * server's msg. Transport errors, empty replies and unparsable JSON send an empty 4097.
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

public class ReConnectDeviceTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;
	private String wifiname;
	private String devicename;
	private String macaddress;

	/**
	 * Mind the argument order: MAC address, then device name, then Wi-Fi name; all three are sent
	 * as given, without checks.
	 */
	public ReConnectDeviceTask(Context ctx, Handler handler,String macaddress,String devicename, String wifiname) {
		this.handler = handler;
		ps = new PreferenceStorage(ctx);
		this.wifiname = wifiname;
		this.devicename  = devicename; 
		this.macaddress = macaddress;
	}

	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		//访问值
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		//用户名
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		//密码
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		//MAC地址
		parameters.add(new BasicNameValuePair("mac", macaddress));
		//设备名称
		parameters.add(new BasicNameValuePair("devicename", devicename));
		
		//用户Wi-Fi
		parameters.add(new BasicNameValuePair("wifiname", wifiname));
			

		UrlEncodedFormEntity entity = null;

		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}


		String reconnectDeviceServerURL ="http://api.server.example/api/device/configure";
		String result = null;

		try {

			result = this.doPost3(reconnectDeviceServerURL, entity);

		} catch (Exception e) {
			handler.sendEmptyMessage(4097);
			// Returning here ensures a failed request produces only the single 4097 message.
			return;

		}

		if (StringUtil.isEmpty(result)) {

			handler.sendEmptyMessage(4097);

		} else {

			try {

				System.out.println(result);

				JSONObject jo = new JSONObject(result);
				boolean issuccess = jo.optBoolean("success");
				if (issuccess) {


					Message msg = handler.obtainMessage();
					msg.what = 4100;
					msg.obj = result;
					handler.sendMessage(msg);

				} else {
					result = jo.optString("msg");
				
					// obtainMessage(what, obj) fills both fields in one call, the same as setting
					// what and obj separately in the success branch.
					handler.sendMessage(handler.obtainMessage(
							4101, result));
				}
			} catch (JSONException e) {

				e.printStackTrace();
				handler.sendEmptyMessage(4097);
			}
		}

	}

}
