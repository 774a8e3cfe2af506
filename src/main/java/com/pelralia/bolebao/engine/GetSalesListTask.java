/*
 * Loads the after-sales service list of a given type for the stored user and reports to a Handler.
 * run builds a GET URL with accessKey, username, password and the type, then calls doGet.
 * NET_ERROR covers empty replies and any exception. GETLIST_SUCCESS carries the raw JSON as obj
 * when "success" is true, and GETLIST_FAIL carries "msg" otherwise.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONObject;

public class GetSalesListTask extends AbstractHttpTask{
	/**
	 * These codes are instance fields, so receivers compare msg.what against the same numbers:
	 * 12545, 12546 and 12547.
	 */
	private int NET_ERROR=12545;
	private int GETLIST_SUCCESS=12546;
	private int GETLIST_FAIL=12547;
	private Handler handler;
	private PreferenceStorage ps;
	/**
	 * Sent as its decimal string in the "type" query parameter; the task does not check its range.
	 */
	private int type;
	public GetSalesListTask(Context ctx,Handler handler,int type){
		this.handler=handler;
		this.ps = new PreferenceStorage(ctx);
		this.type=type;
	}
	@Override
	public void run(){
		// 获取售后服务列表的URI
		String uri = "http://water.example/api/saleservice/list";
		Uri u = Uri.parse(uri);
		Uri.Builder builder = u.buildUpon();
		builder.appendQueryParameter("accessKey",
				"YOUR_ACCESS_KEY");// accessKey
		builder.appendQueryParameter("username", ps.getUsername());// 用户名
		builder.appendQueryParameter("password", ps.getPassword());// 密码
		builder.appendQueryParameter("type", type+"");// 类型
		String urlString = builder.build().toString();
		String json = "";
		try {
			json = doGet(urlString);
			// 解析json
			if (StringUtil.isEmpty(json)) {
				handler.sendEmptyMessage(NET_ERROR);
			} else {
				JSONObject jo = new JSONObject(json);
				boolean result = jo.optBoolean("success");
				String msg = jo.optString("msg");
				if (result) {
					Message listmMessage = handler.obtainMessage();
					listmMessage.what = GETLIST_SUCCESS;
					listmMessage.obj = json;
					handler.sendMessage(listmMessage);
				} else {
					Message message = handler.obtainMessage();
					message.what = GETLIST_FAIL;
					message.obj = msg;
					handler.sendMessage(message);
				}
			}
		
		} catch (Exception ex) {
			handler.sendEmptyMessage(NET_ERROR);
			ex.printStackTrace();
		}
		
	}
}
