package com.pelralia.bolebao.ui.picture;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图预览界面
 */
public class PictureDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView completeButton;
    private ImageView pictureView;
    private View decorView;
    private View titleBar;
    /**
     * Set true when the views are built and cleared by hideControls.
     */
    private boolean controlsVisible;


    /**
     * Created while the activity is constructed on the UI thread, so runnables posted to it run
     * there and may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * 隐藏状态栏
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Reads decorView, which initViews sets, so it must not run before onCreate; the flags
            // hide the status and navigation bars while keeping the layout size stable.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    private final Runnable showTitleRunnable = new Runnable() {
        @Override
        public void run() {
            titleBar.setVisibility(View.VISIBLE);
        }
    };

    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    };


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * Hides the title bar at once, cancels any pending show of it, then hides the system bars 300
     * ms later.
     */
    private void hideControls() {
        titleBar.setVisibility(View.GONE);

        controlsVisible = false;
        //触发隐藏
        handler.removeCallbacks(showTitleRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_detail);
        initViews();
    }

    private void initViews() {

        decorView = getWindow().getDecorView();
        controlsVisible = true;
        backButton = (ImageView) findViewById(R.id.iv_detail_back);
        completeButton = (TextView) findViewById(R.id.tv_detail_complete);
        pictureView = (ImageView) findViewById(R.id.iv_detail_picture);
        titleBar = findViewById(R.id.rl_picture_title);

        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);

        Intent intent = getIntent();
        // Without an intent nothing is loaded and the picture view stays empty.
        if (intent == null) {
            return;
        }
        String sPath = intent.getStringExtra("select_picture");
        ImageLoader.getInstance().displayImage("file://" + sPath, pictureView);

    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_detail_back:
                finish();
                break;
            case R.id.tv_detail_complete:
                finishWithResult();
                break;
            case R.id.iv_detail_picture:
                break;
        }
    }
}
