/*
 * First step of signup or password recovery: the user enters a phone number, requests an SMS code,
 * then submits the phone and code. onSendCode validates the number and asks for confirmation, and
 * confirmAndSendCode picks the signup or reset request by optType. Each successful send starts
 * CaptchaTimer and locks the send button until the 60-second countdown ends. onNext validates both
 * fields and has the code checked by the server; on success it opens SignupOrFindPwd2Activity with
 * the phone and code. optType is fixed in onCreate from the "opt_type" extra, and requests are
 * tagged with logTag so that onDestroy can cancel them.
 */
package com.pelralia.bolebao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.volley.VolleyPlus;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 注册或密码找回第一步(获取验证码)
 */

public class SignupOrFindPwdActivity extends AppCompatActivity{

    /**
     * Serves as both log tag and request tag: every request here is sent with it, and onDestroy
     * cancels all requests carrying it.
     */
    private static final String logTag = LogUtils.makeTag(SignupOrFindPwdActivity.class);

    private TextView sendCodeView, titleView;
    private EditText phoneInput, codeInput;
    private View termPrivacyView;
    private CaptchaTimer captchaTimer;
    /**
     * Any opt_type extra other than 2 leaves this at 1, so a missing or unknown value is treated
     * as signup.
     */
    private int optType = 1;//1 注册  2 密码找回

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought forward this instance finishes at once, and the early
        // return skips layout inflation, so none of the view fields or captchaTimer are set.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }

        ImmersionBar.with(this)
                .a(R.color.colorWhite)
                .a(true)
                .a();

        setContentView(R.layout.activity_sign_up_find_password);
        phoneInput = (EditText) findViewById(R.id.regisiter_phone);
        codeInput = (EditText) findViewById(R.id.validate_code);
        sendCodeView = (TextView) findViewById(R.id.send_code);
        titleView = (TextView) findViewById(R.id.title);
        termPrivacyView = findViewById(R.id.term_privacy);

        // 60,000 ms in total, ticking every 1,000 ms; created once and restarted after each
        // successful send.
        captchaTimer = new CaptchaTimer(60*1000, 1000);

        Intent intent = getIntent();
        if (intent != null) {
            int type = intent.getIntExtra("opt_type", 1);//1 注册  2 密码找回
            // Only reset mode changes the screen: the title switches and the terms/privacy block
            // is hidden.
            if (type == 2) {
                optType = type;
                titleView.setText(R.string.find_password_back);
                termPrivacyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rejects an empty or invalid phone with a one-button dialog whose click handler is empty;
     * only a valid number reaches the confirmation dialog.
     */
    public void onSendCode(View view){
        final String phone = phoneInput.getText().toString().trim();
        //检测手机号
        if (TextUtils.isEmpty(phone)) {
            new IOSDialog(this)
                    .init()
                    .setMsg(getResources().getString(R.string.phone_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        if (!CommonUtils.isValidPhone(phone)) {
            new IOSDialog(this)
                    .init()
                    .setMsg(getResources().getString(R.string.phone_wrong_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        confirmAndSendCode(phone);
    }

    /**
     * Shows the number back to the user; a request goes out only when the positive button is
     * pressed, and the negative button sends nothing.
     */
    private void confirmAndSendCode(final String phone) {
        new IOSDialog(this)
                .init()
                .setTitle(getResources().getString(R.string.confirm))
                .setMsg(getString(R.string.send_captcha_text, phone))
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // optType is only ever 1 or 2, so exactly one of the two requests is sent.
                        if(optType == 1){
                            requestSignupCode(phone);
                        }
                        else if(optType == 2){
                            requestResetCode(phone);
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    private void requestSignupCode(String phone) {
        // The countdown starts in onDone rather than when the request is sent, so the button stays
        // clickable while the request is in flight.
        NetworkApi.requestSignupSmsCode(this, logTag, phone, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                captchaTimer.start();

                // Greyed and unclickable until CaptchaTimer.onFinish restores the blue colour and
                // clickability.
                sendCodeView.setClickable(false);
                sendCodeView.setTextColor(getResources().getColor(R.color.colorHint));
            }
        });
    }

    /**
     * Mirrors requestSignupCode but calls the password-reset request; both share the same
     * CaptchaTimer and button lock.
     */
    private void requestResetCode(String phone) {
        NetworkApi.requestPasswordReset(this, logTag, phone, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                captchaTimer.start();

                sendCodeView.setClickable(false);
                sendCodeView.setTextColor(getResources().getColor(R.color.colorHint));
            }
        });
    }

    /**
     * Checks run in order (phone empty, phone invalid, code empty), each stopping at its own
     * dialog; only when all pass is the code sent for checking.
     */
    public void onNext(View view){
        final String phone = phoneInput.getText().toString().trim();
        final String verifyCode = codeInput.getText().toString().trim();
        //检测手机号
        if (TextUtils.isEmpty(phone)) {
            new IOSDialog(this)
                    .init()
                    .setMsg(getResources().getString(R.string.phone_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        if (!CommonUtils.isValidPhone(phone)) {
            new IOSDialog(this)
                    .init()
                    .setMsg(getResources().getString(R.string.phone_wrong_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            new IOSDialog(this)
                    .init()
                    .setMsg(getResources().getString(R.string.captcha_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        // The check is asynchronous and returns before the server answers, so the timer reset
        // below runs right after the request is sent, whatever the outcome.
        verifyCodeAndProceed(phone, verifyCode);

        //stop countdown timer
        if (null != captchaTimer){
            // Cancelling means onFinish never runs, so the label and clickability are restored
            // here by hand.
            captchaTimer.cancel();
            sendCodeView.setText(R.string.send_captcha);
            sendCodeView.setClickable(true);
        }
    }

    public void onTermPrivacy(View v){
        Intent intent = new Intent(SignupOrFindPwdActivity.this, TermPrivacyActivity.class);
        startActivity(intent);
    }

    public void onTermServie(View v){
        Intent intent = new Intent(SignupOrFindPwdActivity.this, TermServiceActivity.class);
        startActivity(intent);
    }

    /**
     * The same validation call serves both signup and reset; on success the phone and code are
     * forwarded to the second step.
     */
    private void verifyCodeAndProceed(final String phone, final String captcha) {
        NetworkApi.validatePasswordMessageCode(this, logTag, phone, captcha, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(SignupOrFindPwdActivity.this, SignupOrFindPwd2Activity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("captcha", captcha);

                // opt_type is added only in reset mode, so in signup mode the next screen receives
                // no opt_type extra.
                if (optType == 2) {
                    intent.putExtra("opt_type", optType);
                }

                startActivity(intent);
            }
        });
    }

    public void onBack(View view){
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding requests tagged with logTag before the activity goes away, then
        // stops the timer so its ticks stop writing to sendCodeView.
        VolleyPlus.getInstance().cancelAll(logTag);
        // captchaTimer is null when onCreate returned early on the brought-to-front path.
        if (null != captchaTimer) {
            captchaTimer.cancel();
        }
        ImmersionBar.with(this).b();
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks reach the activity's sendCodeView and resources directly.
     */
    class CaptchaTimer extends CountDownTimer {
        public CaptchaTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining, rounded down: 59,400 ms left shows 59.
            long millisLeft = millisUntilFinished / 1000;
            sendCodeView.setText(getString(R.string.captcha_time_text, millisLeft));
        }

        @Override
        public void onFinish() {
            sendCodeView.setText(R.string.send_captcha);
            sendCodeView.setClickable(true);
            sendCodeView.setTextColor(getResources().getColor(R.color.colorBlue));
        }
    }
}
