/*
 * Result page shown after signup (opt_type 1) or after a password reset or change (opt_type 2).
 * onCreate uses that extra to pick which buttons and texts are visible. The handlers then restart
 * into login, restart into the main screen, or open UserInfoActivity to fill in the profile.
 */
package com.pelralia.bolebao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.ui.userInfo.UserInfoActivity;

/**
 * 注册成功/重置密码成功界面
 */
public class SignupOrFindPwd3Activity extends AppCompatActivity {

    private static final String TAG = LogUtils.makeTag(SignupOrFindPwd3Activity.class);
    private Button loginDirectlyButton;
    private Button loginButton;
    private Button complementButton;
    private TextView titleText;
    private TextView messageText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_signup_find_password3);
        com.gyf.barlibrary.ImmersionBar.with(this).a(R.color.colorWhite).a(true).a();

        titleText = findViewById(R.id.text1);
        messageText = findViewById(R.id.text2);
        complementButton = findViewById(R.id.complement);
        loginButton = findViewById(R.id.login);
        loginDirectlyButton = findViewById(R.id.login2);
        //根据跳转过来的opt_type设置页面内容
        int opt = getIntent().getIntExtra("opt_type", 1);
        if (opt == 1) {
            // Signup success offers login and profile completion but hides the direct-login
            // button.
            loginDirectlyButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            complementButton.setVisibility(View.VISIBLE);
            titleText.setText(R.string.regisiter_success);
            messageText.setText(R.string.whether_complement_info);
        } else if (opt == 2) {
            // The password flows offer only the direct-login button, which restarts into the main
            // screen.
            loginDirectlyButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            complementButton.setVisibility(View.GONE);
            titleText.setText(R.string.congratulations);
            messageText.setText(R.string.change_password_success);
        }
    }

    @Override
    protected void onDestroy() {
        com.gyf.barlibrary.ImmersionBar.with(this).b();
        super.onDestroy();
    }

    /**
     * 回到登录界面
     */
    public void onLogin(View view) {
        CommonUtils.restartToLogin(this);
    }

    /**
     * 回到主页面
     */
    public void onLoginDirectly(View view) {
        CommonUtils.restartToMain(this);
    }

    public void onComplement(View view) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The extra opt is set to "home" for UserInfoActivity. This activity is not finished, so
        // it stays beneath the profile page.
        intent.putExtra("opt", "home");
        startActivity(intent);
    }
}
