/*
 * Login screen that validates the phone and password, sends the login request, and on success
 * stores the credentials, opens the main screen and connects the TCP client. Two ValueAnimators
 * built in initAnimators shrink the logo area while the soft keyboard is shown and play in reverse
 * when it hides. SoftKeyboardWatcher drives both animators and keeps keyboardVisible in step, and
 * the background click reads that flag before hiding the keyboard. A phone already held by
 * SessionManager is prefilled. The password is hashed with MD5 for the request and for the
 * session, and the change-password page later compares against that hash.
 */
package com.pelralia.bolebao.ui.login;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.util.Md5Utils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.SoftKeyboardWatcher;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.view.IOSDialog;

/**
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LogUtils.makeTag(LoginActivity.class);
    private EditText phoneInput;
    private EditText passwordInput;
    private FrameLayout logoWrapper;
    private ImageView logoImage;
    private View backgroundView;

    /**
     * Both animators are created once in initAnimators, before the keyboard listener can call
     * start or reverse on them.
     */
    private ValueAnimator wrapperHeightAnimator, logoSizeAnimator;
    private SoftKeyboardWatcher keyboardWatcher;
    /**
     * Mirrors the most recent keyboard callback and starts as false.
     */
    private boolean keyboardVisible = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the intent carries the brought-to-front flag, the activity finishes before
        // setContentView, so no views, animators or keyboard watcher are set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        phoneInput = findViewById(R.id.login_phone);
        passwordInput = findViewById(R.id.login_password);
        logoWrapper = findViewById(R.id.logo_wrapper);
        logoImage = findViewById(R.id.logo);
        backgroundView = findViewById(R.id.background);
        //初始化动画
        initAnimators();

        //将状态栏颜色设为白色
        com.gyf.barlibrary.ImmersionBar.with(this).a(R.color.colorWhite).a(true).a();

        keyboardWatcher = new SoftKeyboardWatcher(this);
        // start plays from the large size to the small one. reverse plays back from the animator's
        // current point, so a keyboard hidden mid-animation returns smoothly.
        keyboardWatcher.addListener(new SoftKeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                //播放动画
                wrapperHeightAnimator.start();
                logoSizeAnimator.start();
                keyboardVisible = true;
            }

            @Override
            public void onKeyboardHidden() {
                //倒播动画
                wrapperHeightAnimator.reverse();
                logoSizeAnimator.reverse();
                keyboardVisible = false;
            }
        });
        //点击空白区域收起键盘
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard ties hiding to the watcher's state, so taps on the background do
                // nothing while the keyboard is already down.
                if (keyboardVisible) {
                    SoftKeyboardWatcher.hideKeyboard(LoginActivity.this);
                }
            }
        });
        //如果保存过手机号，就把手机号填写好
        if (SessionManager.getInstance().getDeviceId() != null) {
            // The device id holds the phone saved by saveLoginInfo or by the signup and reset
            // pages, so a returning user only types the password. Focus moves there to match.
            phoneInput.setText(SessionManager.getInstance().getDeviceId());
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        com.gyf.barlibrary.ImmersionBar.with(this).b();
        super.onDestroy();
    }

    /**
     * 初始化动画
     */
    private void initAnimators() {
        // The logo container's height runs from 320dp down to 100dp over 300 ms with ease-in-out;
        // dpToPx is evaluated once, when the animator is built.
        wrapperHeightAnimator = ValueAnimator.ofInt(CommonUtils.dpToPx(this, 320), CommonUtils.dpToPx(this, 100));
        wrapperHeightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        wrapperHeightAnimator.setDuration(300);
        wrapperHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                // Each frame writes the height into the existing layout params and calls
                // requestLayout so the new size is measured and drawn.
                logoWrapper.getLayoutParams().height = value;
                logoWrapper.requestLayout();
            }
        });

        // The logo width runs from 240dp to 160dp with the same duration and interpolator, so it
        // stays in step with the container.
        logoSizeAnimator = ValueAnimator.ofInt(CommonUtils.dpToPx(this, 240), CommonUtils.dpToPx(this, 160));
        logoSizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        logoSizeAnimator.setDuration(300);
        logoSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                logoImage.getLayoutParams().width = value;
                // The height is width / 7.5, which keeps a 7.5:1 aspect ratio. A width of 240 px
                // gives 32 px, and 160 px gives 21.33, which the int cast truncates to 21.
                double height = value / 7.5;
                logoImage.getLayoutParams().height = (int) height;

                logoImage.requestLayout();
            }
        });
    }

    /**
     * Click handler. The checks run in order, and each shows one dialog and returns: empty phone,
     * invalid phone format, empty password. Only the password's presence is checked here, not its
     * format.
     */
    public void onLogin(View view) {
        final String phoneValue = phoneInput.getText().toString().trim();
        final String passwordValue = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneValue)) {
            new IOSDialog(LoginActivity.this).init().setMsg(getResources().getString(R.string.phone_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }
        if (!CommonUtils.isValidPhone(phoneValue)) {
            new IOSDialog(LoginActivity.this).init().setMsg(getResources().getString(R.string.phone_wrong_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }
        if (TextUtils.isEmpty(passwordValue)) {
            new IOSDialog(LoginActivity.this).init().setMsg(getResources().getString(R.string.pwd_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }
        // The app version is sent along with the login request.
        String version = CommonUtils.getAppVersion(this);
        requestLogin(phoneValue, passwordValue, version);
    }

    private void requestLogin(final String phone, final String password, final String version) {
        // Only the MD5 hash of the trimmed password goes over the network.
        NetworkApi.login(this, TAG, phone, Md5Utils.toMd5(password), version, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                saveLoginInfo(phone, password);
            }
        });
    }

    /**
     * The session keeps the phone as device id and the MD5 hash as serial number, while
     * preferences get the phone and the password as typed.
     */
    private void saveLoginInfo(String phone, String password) {
        SessionManager.getInstance().setDeviceId(phone);
        String encryptPassword = Md5Utils.toMd5(password);
        SessionManager.getInstance().setSerialNumber(encryptPassword);

        PreferenceUtils.setLoginPhone(this, phone);
        PreferenceUtils.setLoginPassword(this, password);

        // Navigation to the main screen is requested first, and then the TCP client is given the
        // phone and the hash, not the raw password.
        CommonUtils.startMainAndFinish(this);
        connectToCloud(phone, encryptPassword);
    }

    private void connectToCloud(String phone, String psd) {
        //连接到云端
        TcpManager.getInstance().setCredentials(phone, psd);
        TcpManager.getInstance().connectIfConfigured();
    }

    public void onFindPassword(View view) {
        Intent intent = new Intent(this, SignupOrFindPwdActivity.class);
        // opt_type 2 selects the find-password flow, while onSignup sends no extra and so leaves
        // the default of 1.
        intent.putExtra("opt_type",2);
        startActivity(intent);
    }

    public void onSignup(View view) {
        Intent intent = new Intent(this, SignupOrFindPwdActivity.class);
        startActivity(intent);
    }
}
