/*
 * Submits an install request to the saleservice add endpoint and reports the result to the
 * caller's Handler. It is the fullest of the order forms: contact details, a source address and a
 * destination address, fault, description, image name and type. The constructor keeps the
 * AfterSalesService to send. run flattens it, with the stored credentials, into a UTF-8 form and
 * POSTs it through doPost3. A successful reply sends 4369 with the server's ordertime formatted by
 * DateUtils, and a refusal sends 8738 with the server's msg. Transport errors, empty replies and
 * bad JSON send an empty message 0.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelralia.bolebao.domain.AfterSalesService;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DateUtils;
import com.pelralia.droid.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderinstallTask extends AbstractHttpTask {
	private Handler handler;
	private PreferenceStorage ps;
	private AfterSalesService aService;

	

	public OrderinstallTask(Context ctx, Handler handler,AfterSalesService aService) {
		this.handler = handler;
		ps = new PreferenceStorage(ctx);
		this.aService = aService;

	}

	public void run() {
		// Fields appended with +"" are converted by string concatenation, so a null reference
		// would be sent as the text "null"; fields passed directly are sent as their getters
		// return them.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		//访问值
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		//用户名
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		//密码
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		//ID
		parameters.add(new BasicNameValuePair("id", aService.getId()));
		//名字
		parameters.add(new BasicNameValuePair("name", aService.getName()));
		//电话号码
		parameters.add(new BasicNameValuePair("phone", aService.getPhone()));
		//时间
		parameters.add(new BasicNameValuePair("time", aService.getTime()+""));	
		//省份
		parameters.add(new BasicNameValuePair("province", aService.getProvince()+""));
		//城市
		parameters.add(new BasicNameValuePair("city", aService.getCity()+""));
		//区县
		parameters.add(new BasicNameValuePair("area", aService.getArea()+""));
		//地址
		parameters.add(new BasicNameValuePair("address", aService.getAddress()));
		//故障
		parameters.add(new BasicNameValuePair("fault", aService.getFault()));
		//故障描述
		parameters.add(new BasicNameValuePair("description", aService.getDescription()));
		
		//省份--目的
		parameters.add(new BasicNameValuePair("toprovince", aService.getToprovince()+""));
		//城市--目的
		parameters.add(new BasicNameValuePair("tocity", aService.getTocity()+""));
		//区县--目的
		parameters.add(new BasicNameValuePair("toarea", aService.getToarea()+""));
		//地址--目的
		parameters.add(new BasicNameValuePair("toaddress", aService.getToaddress()));	
		
		//图片
		parameters.add(new BasicNameValuePair("imageName", aService.getImageName()));
		//类型
		parameters.add(new BasicNameValuePair("type", aService.getType()+""));
	

		UrlEncodedFormEntity entity = null;

		try {
			// UTF-8 is a charset every Java runtime must support, so this empty catch is not
			// expected to run.
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		String muoveinstallServiceURL = "http://api.server.example/api/saleservice/add";
		String result = null;

		try {

			result = this.doPost3(muoveinstallServiceURL, entity);

		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			// Returning here ensures a failed request produces only the single message 0.
			return;

		}

		if (StringUtil.isEmpty(result)) {

			handler.sendEmptyMessage(0);

		} else {

			try {

				System.out.println(result);

				JSONObject jo = new JSONObject(result);
				boolean issuccess = jo.optBoolean("success");
				if (issuccess) {

					// optLong returns 0 when ordertime is missing or not numeric, so DateUtils
					// then formats 0.
					long ordertime = jo.optLong("ordertime");
					DateUtils.longTime2String(ordertime);
					
					Message msg = handler.obtainMessage();
					msg.what = 4369;
					msg.obj = DateUtils.longTime2String(ordertime);
					handler.sendMessage(msg);

				} else {
					// result is reused to hold the server's msg, which optString turns into an
					// empty string when it is absent.
					result = jo.optString("msg");

					Message message = handler.obtainMessage();
					message.obj = result;
					message.what = 8738;
					handler.sendMessage(message);


				}
			} catch (JSONException e) {

				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}

	}

}
