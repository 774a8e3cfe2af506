/*
 * Sends a password change request for the stored user and reports the outcome to a Handler. The
 * constructor keeps the handler and the new password, and opens PreferenceStorage. run() reads the
 * stored username and password, hashes the new password with TestUtils.md5, and posts the form
 * through doPost.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.TestUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordTask extends AbstractHttpTask {
	 
	    private static final String URL = "http://purifier-service.example/api/account/password/change";
	
	    private Handler handler;
	    
	    private String newPassword;
	    
	    private PreferenceStorage ps;
	    
	    public ChangePasswordTask(Context ctx, Handler handler, String newPassword){
	        this.handler = handler;
	        this.newPassword = newPassword;
	        ps = new PreferenceStorage(ctx);
	    }
	
	    @Override
	    public void run() {
	        //提交的数据
	        List <NameValuePair> params = new ArrayList <NameValuePair>();
	        params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
	        params.add(new BasicNameValuePair("username", ps.getUsername()));
	        // The stored password is sent unchanged; only the new password goes through md5.
	        params.add(new BasicNameValuePair("old_password", ps.getPassword()));
	        params.add(new BasicNameValuePair("new_password", TestUtils.md5(newPassword)));
	        UrlEncodedFormEntity entity = null;
	        try {
	            entity = new UrlEncodedFormEntity(params, "UTF-8");
	        } catch (UnsupportedEncodingException ex) {
	            
	        }
	        try {
	            boolean success = doPost(URL, entity);
	            if(success) {
	                // 0x01 | 0x1111 equals 0x1111 because bit 0x01 is already set. Likewise 0x02 |
	                // 0x2222 equals 0x2222. So the handler receives 0x1111 on success, 0x2222 when
	                // the server refuses, and 0x00 on an exception.
	                handler.sendEmptyMessage(0x01 | 0x1111);
	            } else {
	                handler.sendEmptyMessage(0x02 | 0x2222);
	            }
	        } catch (Exception ex) {
	            // Exceptions from doPost, such as network errors or bad JSON, land here. A refusal
	            // reported by the server arrives as false instead and is handled above.
	            handler.sendEmptyMessage(0x00);
	        }
	    }

}
