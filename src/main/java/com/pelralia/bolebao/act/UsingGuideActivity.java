/*
 * Shows the using-guide content in a list whose rows come from UsingGuideAdapter, built in
 * initview right after the layout is set; goBack simply closes the page.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.adapter.UsingGuideAdapter;

/**
 *  Class for using guide page.
 *
 */
public class UsingGuideActivity extends Activity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_using_guide);
		initview();
	}
	
	/**
	 * init view
	 */
	private void initview() {
		ListView lv_usingguide = (ListView) findViewById(R.id.lv_usingguide);
		UsingGuideAdapter usingGuideAdapter = new UsingGuideAdapter(this);
		lv_usingguide.setAdapter(usingGuideAdapter);
	}

	/**
	 * click back button
	 * @param v
	 */
	public void goBack(View v){
		finish();
	}

}
