/*
 * Second step of both signup and password recovery: it takes a phone and captcha from the previous
 * step, asks for a new password twice, and submits it. mode, chosen from opt_type in onCreate,
 * decides whether onSignup calls the signup or the reset endpoint and which title and button text
 * appear. After signup, the phone and password hash go into the session and preferences; after a
 * reset, only the phone goes into the session. Both paths continue to SignupOrFindPwd3Activity
 * with the matching opt_type.
 */
package com.pelralia.bolebao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.util.Md5Utils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.volley.VolleyPlus;

/**
 * 输入密码界面
 */
public class SignupOrFindPwd2Activity extends AppCompatActivity {

    private static final String TAG = LogUtils.makeTag(SignupOrFindPwd2Activity.class);
    private TextView phoneText;
    private TextView titleText;
    private EditText passwordInput;
    private EditText confirmInput;
    private Button signupButton;
    private String phone;
    private String captcha;
    /**
     * 1 means signup and 2 means password reset; no other value is ever assigned.
     */
    private int mode = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A brought-to-front launch finishes before any view or extra is read.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_sign_up_find_password2);
        com.gyf.barlibrary.ImmersionBar.with(this).a(R.color.colorWhite).a(true).a();

        phoneText = findViewById(R.id.signup_phone);
        passwordInput = findViewById(R.id.signup_password);
        confirmInput = findViewById(R.id.signup_password_confirm);
        titleText = findViewById(R.id.title);
        signupButton = findViewById(R.id.button_sign);


        Intent intent = getIntent();
        if (intent != null) {
            // phone and captcha are reused unchanged in both requests; getStringExtra leaves them
            // null if the extras were not sent.
            phone = intent.getStringExtra("phone");
            captcha = intent.getStringExtra("captcha");
            phoneText.setText(phone);
            // This local mode shadows the field, and only 2 is copied over. A missing extra or any
            // other value, such as 3, leaves the page in signup mode with the layout's own texts.
            int mode = intent.getIntExtra("opt_type", 1);
            if (mode == 2) {
                this.mode = mode;
                titleText.setText(R.string.find_password_back);
                signupButton.setText(R.string.confirm);
            }
        }
    }

    /**
     * Serves both modes despite its name. The checks stop at the first failure: empty password,
     * format via isValidPassword, empty confirmation, mismatch. Trimming means surrounding spaces
     * are ignored in both fields.
     */
    public void onSignup(View view) {
        final String password = passwordInput.getText().toString().trim();
        String confirm = confirmInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new IOSDialog(SignupOrFindPwd2Activity.this).init().setMsg(getResources().getString(R.string.pwd_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }
        if (!CommonUtils.isValidPassword(password)) {
            new IOSDialog(SignupOrFindPwd2Activity.this).init().setMsg(getResources().getString(R.string.pwd_format_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }
        if (TextUtils.isEmpty(confirm)) {
            new IOSDialog(SignupOrFindPwd2Activity.this).init().setMsg(getResources().getString(R.string.pwd_confirm_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }
        if (!confirm.equals(password)) {
            new IOSDialog(SignupOrFindPwd2Activity.this).init().setMsg(getResources().getString(R.string.pwd_confirm_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }
        // mode is always 1 or 2 here, so exactly one request is made.
        if (mode == 1) {
            requestSignup(password);
        } else if (mode == 2) {
            requestPasswordReset(password);
        }
    }

    private void requestSignup(final String password) {
        // The password is passed as typed here, while login passes its MD5 hash.
        NetworkApi.signUp(this, TAG, phone, password, captcha, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                saveAccountAndNext(password);
            }
        });
    }

    /**
     * Stores the same values as a successful login: the phone as device id, the MD5 as serial
     * number, and the phone and typed password in preferences. The change-password page can then
     * verify against the hash.
     */
    private void saveAccountAndNext(String password) {
        SessionManager.getInstance().setDeviceId(phone);
        SessionManager.getInstance().setSerialNumber(Md5Utils.toMd5(password));

        PreferenceUtils.setLoginPhone(this, phone);
        PreferenceUtils.setLoginPassword(this, password);

        // This activity is not finished, so it stays on the back stack beneath the result page.
        Intent intent = new Intent(this, SignupOrFindPwd3Activity.class);
        intent.putExtra("opt_type",1);
        startActivity(intent);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    private void requestPasswordReset(String password) {
        NetworkApi.submitNewPassword(this, TAG, phone, password, captcha, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                goToResultPage();
            }
        });
    }

    private void goToResultPage() {
        // Only the device id changes, so the login page prefills this phone; the session serial
        // number is left as it was.
        SessionManager.getInstance().setDeviceId(phone);
        Intent intent = new Intent(this, SignupOrFindPwd3Activity.class);
        intent.putExtra("opt_type",2);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with TAG, the tag passed to both signUp and
        // submitNewPassword.
        VolleyPlus.getInstance().cancelAll(TAG);
        com.gyf.barlibrary.ImmersionBar.with(this).b();
        super.onDestroy();
    }
}
