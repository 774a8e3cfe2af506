/*
 * Lets a logged-in user change their password and then signs them out locally. onConfirmChange
 * reads three fields, runs its checks in a fixed order and shows a dialog for the first one that
 * fails. Only when every check passes does requestPasswordChange send the old and new passwords
 * through NetworkApi. On success the callback opens the result page in change-password mode,
 * clears the session, device list, saved login info and the TCP link, and closes the earlier
 * screens in the task. Requests carry TAG so that onDestroy can cancel any that are still pending.
 */
package com.pelralia.bolebao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.tcp.TcpManager;
import com.pelralia.bolebao.util.Md5Utils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.volley.VolleyPlus;

public class ChangePsdActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeTag(ChangePsdActivity.class);
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        oldPasswordInput = findViewById(R.id.old_password);
        newPasswordInput = findViewById(R.id.new_password);
        confirmPasswordInput = findViewById(R.id.confirm_password);
    }

    /**
     * Bound as a click handler. All three values are trimmed, so " abc " and "abc" count as the
     * same password. The else-if chain stops at the first failure, so each tap shows at most one
     * dialog.
     */
    public void onConfirmChange(View view) {
        String oldPasswordValue = oldPasswordInput.getText().toString().trim();
        String newPasswordValue = newPasswordInput.getText().toString().trim();
        String confirmPasswordValue = confirmPasswordInput.getText().toString().trim();

        if(TextUtils.isEmpty(oldPasswordValue)){
            // The positive button's listener adds no action of its own; every error branch below
            // follows the same pattern.
            new IOSDialog(ChangePsdActivity.this).init().setMsg(getResources().getString(R.string.old_pwd_empty_err))
                    .setPositiveButton("确认",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
        }else if(!SessionManager.getInstance().getSerialNumber().equals(Md5Utils.toMd5(oldPasswordValue))){
            // Reached when the old password is present but its MD5 hash differs from the session
            // serial number, which LoginActivity sets to the MD5 of the login password. The check
            // runs locally, before any network call.
            new IOSDialog(ChangePsdActivity.this).init().setMsg(getResources().getString(R.string.old_pwd_err))
                    .setPositiveButton("确认",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
        }else if(TextUtils.isEmpty(newPasswordValue)){
            new IOSDialog(ChangePsdActivity.this).init().setMsg(getResources().getString(R.string.new_pwd_empty_err))
                    .setPositiveButton("确认",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
        }else if(!CommonUtils.isValidPassword(newPasswordValue)){
            // The new password goes through the same isValidPassword rule that the signup page
            // uses.
            new IOSDialog(ChangePsdActivity.this).init().setMsg(getResources().getString(R.string.new_pwd_format_err))
                    .setPositiveButton("确认",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
        }else if(TextUtils.isEmpty(confirmPasswordValue)){
            new IOSDialog(ChangePsdActivity.this).init().setMsg(getResources().getString(R.string.pwd_confirm_empty_err))
                    .setPositiveButton("确认",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
        }else if(!newPasswordValue.equals(confirmPasswordValue)){
            // The comparison is exact and case-sensitive after trimming, so "Abc123" against
            // "abc123" lands here.
            new IOSDialog(ChangePsdActivity.this).init().setMsg(getResources().getString(R.string.pwd_confirm_err))
                    .setPositiveButton("确认",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
        }else{
            requestPasswordChange(oldPasswordValue,newPasswordValue);
        }

    }

    /**
     * Both passwords are passed as typed and trimmed, not hashed. onDone is the only callback
     * overridden, so no other outcome is handled in this class.
     */
    private void requestPasswordChange(String oldPassword, String newPassword) {
        NetworkApi.changePassword(this, TAG, oldPassword, newPassword, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                // The result page is started with opt_type 2 before the local sign-out and
                // finishAffinity. finishAffinity then closes this activity and those below it in
                // the task with the same affinity, so Back cannot return to the logged-in screens.
                Intent intent = new Intent(ChangePsdActivity.this, SignupOrFindPwd3Activity.class);
                intent.putExtra("opt_type",2);
                startActivity(intent);
                registerNetworkReceiver();
                finishAffinity();
            }
        });
    }

    /**
     * Performs the local sign-out: it resets SessionManager, empties DeviceManager, removes the
     * saved login info from preferences and disconnects TCP, so the next login starts from empty
     * state.
     */
    private void registerNetworkReceiver() {
        //注销
        SessionManager.getInstance().reset();
        DeviceManager.getInstance().clearDevices();
        PreferenceUtils.clearLoginInfo(this);
        TcpManager.getInstance().disconnect();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with TAG, the tag given to NetworkApi.changePassword, so that
        // requests started here do not outlive the screen.
        VolleyPlus.getInstance().cancelAll(TAG);
        super.onDestroy();
    }
}
