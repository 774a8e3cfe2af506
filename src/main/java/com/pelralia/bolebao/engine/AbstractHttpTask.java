/*
 * Base for network tasks: subclasses implement run() and call one of these blocking helpers. Each
 * helper builds a new DefaultHttpClient, sends one request, reads the body only on status 200, and
 * shuts the connection manager down in a finally block. The helpers differ in what they return:
 * doPost gives a flag from the JSON "success" field and doPost1 the JSON "url" field. doPost3
 * gives the raw body, doGet gives the raw body only when "success" is true, and doGetFile writes
 * the body to a file. The connect timeout is 10 s for the request helpers and 3 s for downloads.
 */
package com.pelralia.bolebao.engine;

import android.util.Log;

import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class AbstractHttpTask implements Runnable {

    private static final String TAG = "AbstractHttpTask";
    
   //  底下3的方法，返回类型不一样 boolean，String等
    protected boolean doPost(String url, HttpEntity entity) throws Exception {
        // Stays false on a non-200 status, on an empty body, or when "success" is false or
        // missing; it becomes true only when "success" is true.
        boolean result = false;
        HttpClient client = new DefaultHttpClient();
        // This 10000 ms limit applies to connecting only, not to reading the response.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        try {
            HttpResponse response = client.execute(request);
            if(response.getStatusLine().getStatusCode() == 200) {
                String jsonString = EntityUtils.toString(response.getEntity());
                if(!StringUtil.isEmptyJson(jsonString)){
                    JSONObject obj = new JSONObject(jsonString);
                    boolean success = obj.optBoolean("success");
                    if(success){
                        result = true;
                    } else {
                        result = false;
                        // The server's "msg" text is logged here, since the caller only receives
                        // false.
                        Log.e(TAG, obj.optString("msg"));
                    }
                }
            } else {
                Log.e(TAG, "Response Status Code is not 200");
            }
        } catch (Exception ex) {
        	Log.d(TAG, "my app"+ex.getMessage());
        	// Any failure, including malformed JSON, is logged and then rethrown, so callers must
        	// handle exceptions apart from a false result.
        	throw ex;
        } finally {
            // Runs on every path, so each call releases its own client's connections; no client is
            // reused across calls.
            client.getConnectionManager().shutdown(); 
        }
        return result;
    }
   //返回类型 string
    protected String doPost1(String url, HttpEntity entity) throws Exception {
        // Remains null unless the reply has status 200 and a non-empty body.
        String result = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        try {
            HttpResponse response = client.execute(request);
            if(response.getStatusLine().getStatusCode() == 200) {
                String jsonString = EntityUtils.toString(response.getEntity());
                if(!StringUtil.isEmpty(jsonString)){
                    JSONObject obj = new JSONObject(jsonString);
                    // getString throws JSONException when "url" is absent. With no catch here,
                    // that exception reaches the caller after the finally block has shut the
                    // client down.
                    String energyvalue = obj.getString("url");
                    result = energyvalue;
                }
            } else {
                Log.e(TAG, "Response Status Code is not 200");
            }
        } finally {
            client.getConnectionManager().shutdown(); 
        }
        return result;
    }
   
  //返回类型 string
    protected String doPost3(String url, HttpEntity entity) throws Exception {
    	 // Returns the body text unparsed, without checking any "success" field. The result is
    	 // null on a non-200 status or an empty body.
    	 String result = null;
    	 HttpClient client = new DefaultHttpClient();
    	 HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
    	 HttpPost request = new HttpPost(url);
    	 request.setEntity(entity);
    	 try{
    		HttpResponse response = client.execute(request);
    		System.out.println("responsecode :"+response.getStatusLine().getStatusCode()+"-----------");
    		if(response.getStatusLine().getStatusCode() == 200) {
    			String jsonString = EntityUtils.toString(response.getEntity());
    			if(!StringUtil.isEmptyJson(jsonString)){
                    result = jsonString;
                }
    		}else {
                Log.e(TAG, "Response Status Code is not 200");
            }
    	 }catch(Exception e){
    		 e.printStackTrace();
    		 // The stack trace is printed and the same exception is rethrown to the caller.
    		 throw e;
    	 }finally{
    		 client.getConnectionManager().shutdown();
    	 }
    	 return result;
    }
    
    
    
   
    ///返回类型 string
    protected String doGet(String url) throws Exception {
        // Non-null only when the reply is 200, non-empty and has "success" true. The whole body is
        // then returned, for the caller to parse again.
        String result = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse response = client.execute(request);
            System.out.println("responsecode:"+response.getStatusLine().getStatusCode());
            if(response.getStatusLine().getStatusCode() == 200) {
                String jsonString = EntityUtils.toString(response.getEntity());
                if(!StringUtil.isEmptyJson(jsonString)){
                    // Malformed JSON throws here, and with no catch the exception reaches the
                    // caller.
                    JSONObject obj = new JSONObject(jsonString);
                    boolean success = obj.optBoolean("success");
                    if(success){
                        result = jsonString;
                    } else {
                        Log.e(TAG, obj.optString("msg"));
                    }
                }
            } else {
                Log.e(TAG, "Response Status Code is not 200");
            }
        } finally {
            client.getConnectionManager().shutdown(); 
        }
        return result;
    }
    
    /**
     * Copies the response body into destFile. Unlike the other helpers, it reports a non-200
     * status by throwing rather than by returning null or false.
     */
    protected void doGetFile(String url, File destFile) throws Exception {
        HttpClient client = new DefaultHttpClient();
        // This 3000 ms connect timeout is shorter than the 10000 ms used by the request helpers.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
        HttpGet request = new HttpGet(url);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            HttpResponse response = client.execute(request);
            if(response.getStatusLine().getStatusCode() != 200) {
                // Thrown before the output stream is opened, so destFile is not touched on a
                // non-200 reply.
                throw new Exception("Response Status Code is not 200");
            }
            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();
            fos = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            int length = 0;
            // read returns -1 at end of stream; each write copies only the bytes actually read, up
            // to 4096 per chunk.
            while((length = is.read(buf)) != -1) {
                fos.write(buf, 0, length);
            }
            fos.flush();
        } finally {
            // The output stream is closed before the input stream, and then the client is shut
            // down. Either stream may still be null here if execute or getContent failed.
            StreamUtil.safeClose(fos);
            StreamUtil.safeClose(is);
            client.getConnectionManager().shutdown(); 
        }
    }
    
}
