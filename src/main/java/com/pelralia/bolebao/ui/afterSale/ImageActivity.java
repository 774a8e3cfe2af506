/*
 * Shows one image whose address comes from the "url" intent extra, loading it with Universal Image
 * Loader into the picture view. A blank or missing URL leaves the view empty.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ImageView picture = (ImageView) findViewById(R.id.picture);
		String url = getIntent().getStringExtra("url");
		if(!CommonUtils.isBlank(url)){
			ImageLoader.getInstance().displayImage(url, picture);
		}
	}
	
}
