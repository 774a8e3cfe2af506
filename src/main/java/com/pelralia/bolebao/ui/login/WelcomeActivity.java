/*
 * Splash screen that shows a cached ad image or the default welcome image, then routes to the
 * introduction, auto-login or the login screen. With an ad, a 6-second SkipTimer is started in
 * onResume and cancelled in onStop. The skip button, the end of the timer, or returning from an
 * opened ad link all lead to goNextScreen. Without an ad, onStart navigates at once. goNextScreen
 * routes only once, guarded by navigated; auto-login uses the stored phone and password and falls
 * back to the login screen on any failure.
 */
package com.pelralia.bolebao.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.response.BaseResponse;
import com.pelralia.bolebao.server.RegionService;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WelcomeActivity extends AppCompatActivity{

    private static final String logTag = LogUtils.makeTag(WelcomeActivity.class);

    // 显示启动动画的秒数
    private TextView countdownView;
    private View skipView;
    private SkipTimer countdownTimer;

    private ImageView adView;

    /**
     * Static, so shared by all instances; an empty URI or a failed load falls back to the welcome
     * drawable, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private static DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.welcome)
            .showImageOnFail(R.drawable.welcome)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Ensures routing happens once even when skip, timer end and onStart all reach goNextScreen.
     */
    private boolean navigated = false;
    /**
     * Set only after the ad link was actually opened; onStart then moves on when the user comes
     * back.
     */
    private boolean adOpened = false;
    private boolean firstLaunch = false;
    /**
     * True when no ad image path is stored; onStart and onResume use it to choose immediate
     * navigation over the countdown.
     */
    private boolean noAdImage = false;
    private String username, password;
    private boolean rememberPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        // Fullscreen so the splash image covers the status bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        adView = (ImageView) findViewById(R.id.ad);
        skipView = findViewById(R.id.jump);
        String adImagePath = PreferenceUtils.getAdPath(WelcomeActivity.this);
        final String adUrl = PreferenceUtils.getAdUrl(WelcomeActivity.this);
        long adTime = PreferenceUtils.getAdTime(WelcomeActivity.this);
        if (!TextUtils.isEmpty(adImagePath)) {//设置广告图
            ImageLoader.getInstance().displayImage("file://" + adImagePath, adView, defaultImageOptions);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click does nothing when the stored link is blank.
                    if (!CommonUtils.isBlank(adUrl)) {//设置广告链接
                        String urlToWeb = adUrl;
                        if (!urlToWeb.startsWith("http://") && !urlToWeb.startsWith("https://")) {
                            urlToWeb = "http://" + adUrl;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlToWeb));
                        // resolveActivity returns null when nothing can handle the URI; then
                        // nothing starts, adOpened stays false and the countdown keeps running.
                        if (intent.resolveActivity(WelcomeActivity.this.getPackageManager()) != null) {
                            startActivity(intent);
                            adOpened = true;
                        }
                    }
                }
            });
        } else {//设置启动图
            noAdImage = true;
            adView.setImageResource(R.drawable.welcome);
        }

        NetworkApi.syncAvatar(adTime);
        NetworkApi.fetchAndStoreSetting(this, logTag);

        //check whether this is the first launch
        firstLaunch = PreferenceUtils.isFirstStart(this);

        // Region data is fetched by a background service only when it is not already available.
        if(!PreferenceUtils.isRegionAvailable(WelcomeActivity.this)){
            startService(new Intent(WelcomeActivity.this, RegionService.class));
        }

        username = PreferenceUtils.getLoginPhone(WelcomeActivity.this);
        password = PreferenceUtils.getLoginPassword(WelcomeActivity.this);

        // The isReceiveMsg preference is kept here and later passed to
        // SessionManager.setAutoConnect.
        rememberPassword = PreferenceUtils.isReceiveMsg(WelcomeActivity.this);

        // countdownView and countdownTimer are created only in this branch and stay null without
        // an ad, so onResume starts the timer only when noAdImage is false.
        if (!noAdImage) {//有广告图时显示跳过按钮
            // 启动倒计时
            skipView.setVisibility(View.VISIBLE);
            countdownView = (TextView) findViewById(R.id.count_time);
            // Shows 6 before the first tick arrives.
            countdownView.setText(getString(R.string.welcome_time_text, "6"));
            countdownTimer = new SkipTimer(6*1000, 1000);

            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling stops onFinish from calling goNextScreen a second time; navigated
                    // would also block it.
                    countdownTimer.cancel();
                    goNextScreen();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the opened ad link, or having no ad at all, moves on at once; without
        // an ad this happens on the first onStart.
        if (adOpened || noAdImage) {
            goNextScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop cancels the timer and start() begins again from the full duration, so leaving and
        // returning to the splash restarts the 6-second count.
        if (!adOpened && !noAdImage) {
            // 启动倒计时
            countdownTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        VolleyPlus.getInstance().cancelAll(logTag);
        super.onDestroy();
    }

    private void goNextScreen() {
        // 在启动过程中，用户操作了ImageView，可能会进来多次
        adView.setClickable(false);
        if(!navigated){
            navigated = true;

            // A first launch goes to the introduction even if credentials are stored; otherwise
            // auto-login needs both phone and password non-blank.
            if(firstLaunch){
                CommonUtils.startIntroductionAndFinish(WelcomeActivity.this);
            }else if(!CommonUtils.isBlank(username) && !CommonUtils.isBlank(password)){
                autoLogin(username, password);
            }else{
                CommonUtils.restartToLogin(WelcomeActivity.this);
            }
        }
    }

    private void autoLogin(String username, String password){
        // The request takes no activity and is tied to this screen only through logTag, which
        // onDestroy cancels.
        NetworkApi.loginWithoutContext(logTag, username, password, CommonUtils.getAppVersion(this), new VolleyCallbacks.ResponseListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                // Any unsuccessful response or network error sends the user to the login screen.
                if(baseResponse.success){
                    onLoginSuccess();
                }else{
                    CommonUtils.restartToLogin(WelcomeActivity.this);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.restartToLogin(WelcomeActivity.this);
            }
        });
    }

    /**
     * Stores the phone as device id and the password as serial number in SessionManager, opens the
     * main screen, then hands the same credentials to TcpManager.
     */
    private void onLoginSuccess(){
        SessionManager.getInstance().setDeviceId(username);
        SessionManager.getInstance().setSerialNumber(password);
        SessionManager.getInstance().setAutoConnect(rememberPassword);
        CommonUtils.startMainAndFinish(this);
        saveSession(username, password);
    }

    private void saveSession(String username, String password) {
        TcpManager.getInstance().setCredentials(username, password);
        TcpManager.getInstance().connectIfConfigured();
    }

    class SkipTimer extends CountDownTimer{
        public SkipTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds down: 5,999 ms left shows 5.
            long second = millisUntilFinished / 1000L;
            countdownView.setText(getString(R.string.welcome_time_text, Long.toString(second)));

        }

        @Override
        public void onFinish() {
            // Ticks stop before reaching zero, so 0 is set here before navigating.
            countdownView.setText(getString(R.string.welcome_time_text, "0"));
            goNextScreen();
        }
    }
}
