/*
 * Shows the splash layout fading from 30% to full opacity over two seconds, then opens the next
 * screen. Before the fade starts it launches DownloadRegionService whenever the stored region
 * string is missing or short. When the animation ends, redirectTo reads the stored first-visit
 * flag and starts either LoginActivity or GuideActivity, finishing the splash in both cases.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.service.DownloadRegionService;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

/**
 * Class for splash activity.
 *
 */
public class SplashActivity extends Activity {  
	
	private static final String TAG = "SplashActivity";
	
	private RelativeLayout rl_splash_all;
	PreferenceStorage ps;
	public  static final int SYNCH_DOWN_SUCCESS = 0x1001;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_splash);  
       
        ps = new PreferenceStorage(this);
		// The download starts when the region text is empty or has fewer than 168067 characters;
		// otherwise the stored copy is kept.
		if(StringUtil.isEmpty(ps.getUserregion()) || ps.getUserregion().length()<168067){
			Log.i(TAG, "START_DOWNLOAD_REGION");		
			Intent intent = new Intent(this, DownloadRegionService.class);
			startService(intent);			
		}    
        rl_splash_all = (RelativeLayout) findViewById(R.id.rl_splash_all);  
          
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);  
        aa.setDuration(2000);  
        rl_splash_all.startAnimation(aa);  
        aa.setAnimationListener(new Animation.AnimationListener() {  
              
            @Override  
            public void onAnimationStart(Animation animation) {  
                  
            }  
              
            @Override  
            public void onAnimationRepeat(Animation animation) {  
                  
            }  
              
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // Navigation waits for the two-second fade, so the splash is always visible for
                // its full duration.
                redirectTo();    
            }  
        });  
        
    }  

    /**
     * decide whether jump to guide activity
     */
    protected void redirectTo() {      
         PreferenceStorage ps = new PreferenceStorage(this);
         // A true flag goes to LoginActivity and false goes to GuideActivity; finish() removes the
         // splash so Back does not return to it.
         if(ps.getisFirstcome()){
        	 startActivity(new Intent(this, LoginActivity.class));  
        	 finish();  
         }else{
        	 startActivity(new Intent(this, GuideActivity.class));  
        	 finish();  
         }              
    } 
      
   
    
}
