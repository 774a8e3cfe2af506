package com.pelralia.bolebao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.CommonUtils;

/**
 * Shows the picture at the "url" extra (file:// or http://). Delete closes the screen with
 * RESULT_OK and the boolean extra "delete"; back closes it without a result.
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        String url = getIntent().getStringExtra("url");
        if (!CommonUtils.isBlank(url)) {
            ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.picture));
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            setResult(RESULT_OK, new Intent().putExtra("delete", true));
        }
        finish();
    }
}
