/*
 * Shows three full-screen guide images in a ViewPager, choosing the Chinese or the English set
 * from the device language. A scroll-state listener works out when the user pulls on the last page
 * without the pager moving, and then stores a flag in PreferenceStorage, opens LoginActivity and
 * closes this screen.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 引导界面
 * 在最后一页停止滑动后进入登陆页面
 */
public class GuideActivity extends Activity {
	private ViewPager vpGuide;
	private PreferenceStorage ps;
	/**
	 * Static and replaced in initViews; getCount reads whatever array was set last, so it must
	 * stay the same length as mImageViewList.
	 */
	private static int[] mImageIds=new int[3];
	private ArrayList<ImageView> mImageViewList;
	private boolean misScrolled;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ps=new PreferenceStorage(this);
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		initViews();
		
		vpGuide.setAdapter(new GuideAdapter());
		
		vpGuide.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					// A swipe that changes page goes DRAGGING then SETTLING then IDLE, leaving
					// misScrolled true, so arriving at the last page does not leave. A drag on the
					// last page that ends without settling goes DRAGGING then IDLE with
					// misScrolled false, and that opens the login screen.
					if(vpGuide.getCurrentItem()==vpGuide.getAdapter().getCount()-1&&!misScrolled){
						ps.setisfirstCome(true);
						startActivity(new Intent(GuideActivity.this, LoginActivity.class));
						finish();
					}
					// Reset after each idle check so a later idle event without a new drag does
					// not trigger the exit.
					misScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					misScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
				}
			}
		});
	}
	
	private void initViews() {
		String language = isChinese()?"chinese":"english";
		
		if(language.equals("chinese")){
			mImageIds = new int[]{R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3};
		}else {
			mImageIds = new int[]{R.drawable.guidey1,R.drawable.guidey2,R.drawable.guidey3};}
		
		mImageViewList = new ArrayList<ImageView>();
		// One ImageView per drawable, built once and reused each time the adapter asks for that
		// position.
		for(int i=0;i<mImageIds.length;i++){
			ImageView image = new ImageView(this);
			image.setBackgroundResource(mImageIds[i]);
			mImageViewList.add(image);
		}
	}
	
	class GuideAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mImageIds.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity check is enough.
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mImageViewList.get(position));
			return mImageViewList.get(position);
		}
	}
	
	private boolean isChinese() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches a language code such as "zh"; any other code, e.g. "en", selects the English
		// images.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
