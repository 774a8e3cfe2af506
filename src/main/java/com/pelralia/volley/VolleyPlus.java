/*
 * Holds one shared instance, created lazily, with a Volley request queue and image loader. init
 * must run first: add and cancelAll throw IllegalStateException until it has. getBaseUrl returns
 * null before init.
 */
package com.pelralia.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

//VolleyPlus实例。

public class VolleyPlus {
    private static VolleyPlus instance = null;
    private String baseUrl;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private boolean initialized=false;
    private VolleyPlus(){}
    public static VolleyPlus getInstance(){
        if(null==instance){
            instance=new VolleyPlus();
        }
        return instance;
    }

    /**
     * Calling init again replaces the queue and image loader with new ones built from the new
     * config.
     */
    public void init(Context context, VolleyConfig config){
        baseUrl=config.baseUrl;
        requestQueue= Volley.newRequestQueue(context, config.httpStack);
        //volley   ImageLoader
        imageLoader=new ImageLoader(requestQueue,config.imageCache);
        initialized=true;
    }
    public String getBaseUrl(){
        return baseUrl;
    }
    public <T> void add(Request<T> request){
        checkInitialized();
        requestQueue.add(request);
    }
    public void cancelAll(Object tag){
        checkInitialized();
        // A null tag is ignored, so nothing is cancelled.
        if(null!=tag){
            requestQueue.cancelAll(tag);
        }
    }
    private void checkInitialized(){
        if(!initialized){
            throw new IllegalStateException("VolleyPlus must be init before using");
        }
    }
}
