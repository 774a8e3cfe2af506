/*
 * Sets up process-wide services once at start. onCreate initializes the FIR SDK, the VolleyPlus
 * queue with a base URL from resources, and the default ImageLoader, then publishes itself through
 * getInstance. The other members are plain in-memory flags for login, first bind and device or
 * image uploads. Nothing stores them, so they return to their defaults whenever the process
 * restarts.
 */
package com.pelralia.bolebao;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelralia.droid.app.BuguApplication;
import com.pelralia.volley.VolleyConfig;
import com.pelralia.volley.VolleyPlus;

import im.fir.sdk.FIR;

public class MyApplication extends BuguApplication {
		
	/**
	 * Null until onCreate runs, and set only after the three libraries are initialized.
	 */
	private static MyApplication instance;
	
	public static MyApplication getInstance(){
		return instance;
	}
    
    private boolean alreadyLogin = false;
    /**
     * Starts true, unlike the other flags, which start false.
     */
    private boolean firstBind = true;
    
    private boolean uploadingDevice = false;
    private boolean uploadingImage = false;
    
    @Override
    public void onCreate() {
       super.onCreate();       
       FIR.init(this);       
       // 网络请求的地址都相对于 base_url
       VolleyPlus.getInstance().init(this, new VolleyConfig.Builder().setBaseUrl(getString(R.string.base_url)).build());
       ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
       instance = this;
    }
     
    public boolean isFirstBind() {
		return firstBind;
	}

	public void setFirstBind(boolean firstBind) {
		this.firstBind = firstBind;
	}
	
	public boolean isUploadingDevice() {
		return uploadingDevice;
	}

	public void setUploadingDevice(boolean uploadingDevice) {
		this.uploadingDevice = uploadingDevice;
	}
	
	public boolean isUploadingImage() {
		return uploadingImage;
	}

	public void setUploadingImage(boolean uploadingImage) {
		this.uploadingImage = uploadingImage;
	}

	public boolean isAlreadyLogin() {
		return alreadyLogin;
	}

	public void setAlreadyLogin(boolean alreadyLogin) {
		this.alreadyLogin = alreadyLogin;
	}
}
