/*
 * Saves the user's edited profile on the account service and reports the result to a Handler. The
 * constructor stores the handler and the Userinfo, and opens PreferenceStorage for the saved
 * credentials. run() combines those credentials with the profile fields into a UTF-8 form and
 * sends it through doPost, which returns true only when the reply's "success" field is true.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.bolebao.domain.Userinfo;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ChangeUserInfoTask extends AbstractHttpTask {

	 private static final String URL = "http://purifier-service.example/api/account/set";
		
	    private Handler handler;
	    
	    private Userinfo userinfo;
	    
	    private PreferenceStorage ps;
	    
	    
	    /**
	     * Userinfo is kept by reference and read only in run(), so edits made before the task runs
	     * are included.
	     */
	    public ChangeUserInfoTask(Context ctx,Handler handler, Userinfo userinfo){
	        this.handler = handler;
	        this.userinfo = userinfo;
	        ps = new PreferenceStorage(ctx);
	    }
	    
		@Override
		public void run() {
			List <NameValuePair> params = new ArrayList <NameValuePair>();
	        params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
	        params.add(new BasicNameValuePair("username", ps.getUsername()));
	        // The stored password goes with every profile update, so the request depends on
	        // PreferenceStorage still holding valid credentials.
	        params.add(new BasicNameValuePair("password", ps.getPassword()));
	        params.add(new BasicNameValuePair("sex", userinfo.getSex()+""));
	        params.add(new BasicNameValuePair("nickname", userinfo.getNickname()));
	        params.add(new BasicNameValuePair("usercount", userinfo.getPeodrink()+""));
	        params.add(new BasicNameValuePair("address", userinfo.getAddress()));
	        // The birthday passes through DateUtils.getdaytime and is then sent as text.
	        params.add(new BasicNameValuePair("birthday", DateUtils.getdaytime(userinfo.getBithday())+""));
	        params.add(new BasicNameValuePair("imageName", userinfo.getUsericon()));
	        params.add(new BasicNameValuePair("province", userinfo.getProvince()+""));
	        params.add(new BasicNameValuePair("city", userinfo.getCity()+""));
	        params.add(new BasicNameValuePair("area", userinfo.getArea()+""));
	        
	        
	        //head: Content-Type=application/x-www-form-urlencoded
	        //提交的数据
	        UrlEncodedFormEntity entity = null;
	        try {
	            entity = new UrlEncodedFormEntity(params, "UTF-8");
	        } catch (UnsupportedEncodingException ex) {
	            
	        }
	        try {
	            boolean success = doPost(URL, entity);
	            if(success) {
	                // The codes work out to 0x02 | 0x1100 = 0x1102 on success and 0x03 | 0x1100 =
	                // 0x1103 on a refusal.
	                handler.sendEmptyMessage(0x02 | 0x1100);
	            } else {
	                handler.sendEmptyMessage(0x03 | 0x1100);
	            }
	        } catch (Exception ex) {
	            // 0x01 | 0x1100 = 0x1101 on an exception, the same value
	            // ChangeUserInfoForAdddeviceTask sends in that case.
	            handler.sendEmptyMessage(0x01 | 0x1100);
	        }

		}

}
