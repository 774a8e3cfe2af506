/*
 * Shows the filter change illustration, choosing the Chinese image when the device language is
 * Chinese and the English image otherwise; goBack just closes the screen.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pelralia.bolebao.R;

import java.util.Locale;

/**
 * Shows the Chinese or English filter change description.
 *
 */
public class ChangeFilterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_filter);
		ImageView filter = (ImageView) findViewById(R.id.filter);
		if (isChinese()) {
			filter.setImageResource(R.drawable.filters);
		} else {
			filter.setImageResource(R.drawable.filters_en);
		}
	}

	public void goBack(View v) {
		finish();
	}

	/**
	 * Reads the locale from the current resource configuration; a language code ending in "zh", as
	 * for zh-CN or zh-TW, selects the Chinese image.
	 */
	private boolean isChinese() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}
}
