/*
 * Lets the user change their password by validating three text fields, checking the old entry
 * against a stored MD5 digest, then running a ChangePasswordTask on a new thread. The task reports
 * back through the handler field with one of the three message codes. Each reply closes the
 * progress dialog. Failure or network error shows a toast. Success saves the new password and
 * shows a dialog whose OK button clears the saved password, marks a first bind, and opens
 * LoginActivity.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.ChangePasswordTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;

public class ChangePwdActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Reply codes read by the handler; NET_ERROR is 0, so a Message whose what field was never set
	 * is treated as a network error.
	 */
	public static final int CHANGE_SUCCESS = 0x1111;		//修改密码成功
	public static final int CHANGE_FAIL = 0x2222;		//修改密码失败
	public static final int NET_ERROR = 0;		//网络故障
	private Button bt_change_back;
	private EditText et_change_oldpwd;
	private EditText et_change_newpwd;
	private EditText et_change_confirm_newpassword;
	private Button bt_change_confiormChange;
	private ProgressDialog changeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		initView();
	}
	
	private void initView(){
		bt_change_back = (Button) findViewById(R.id.bt_change_back);
		bt_change_back.setOnClickListener(this);
		et_change_oldpwd = (EditText) findViewById(R.id.et_change_oldpassword);
		et_change_newpwd = (EditText) findViewById(R.id.et_change_newpassword);
		et_change_confirm_newpassword = (EditText) findViewById(R.id.et_change_confirm_newpassword);
		bt_change_confiormChange = (Button) findViewById(R.id.bt_change_confiormChange);
		bt_change_confiormChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_change_back:
			titleBack();
			break;
		case R.id.bt_change_confiormChange:
			changePassword();
			break;
		}
	}
	
	private void titleBack(){
		finish();
	}

	/**
	 * Checks run in order and the first failure shows a hint and returns. For example, an empty
	 * old password reports tip_no_password before any length or match check.
	 */
	private void changePassword() {
		
		Resources res = getResources();
		String oldPassword = et_change_oldpwd.getText().toString().trim();
		String password = et_change_newpwd.getText().toString().trim();
		String confirmpwd = et_change_confirm_newpassword.getText().toString().trim();
		if(StringUtil.isEmpty(oldPassword)){
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
			return;
		}
		// Emptiness is tested before TestUtils.isRightPWD, so a blank new password gets
		// tip_no_password rather than tip_password_too_short.
		if (StringUtil.isEmpty(password)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
			return;
		}
		if (!TestUtils.isRightPWD(password)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
			return;
		}
		if (StringUtil.isEmpty(confirmpwd)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
			return;
		}
		if (!TestUtils.isRightPWD(confirmpwd)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
			return;
		}
		//校验旧密码
		PreferenceStorage ps = new PreferenceStorage(this);
		String pwd = ps.getPassword();
		// The saved value is compared with the MD5 of the typed old password, so it is expected to
		// hold a digest.
		if(!TestUtils.md5(oldPassword).equals(pwd)){
			new BuguDialog(this).hint(res.getString(R.string.tip_old_password_wrong));
			return;
		}
		// The new and confirmation entries are compared only after the old password passes, so a
		// wrong old password is reported first.
		if (!password.equals(confirmpwd)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_two_passwords_not_equal));
			return;
		}
		// The dialog is shown before the thread starts, and every reply code closes it again.
		showChangeDialog();
		// The task receives this activity's handler, which was created on the main thread, so its
		// replies run on the UI thread.
		ChangePasswordTask task = new ChangePasswordTask(this,handler,password);
		new Thread(task).start();
	}
	
	private void showChangeDialog(){
		changeDialog = new ProgressDialog(this);
		changeDialog.setMessage(this.getResources().getString(R.string.tip_signup_wait));
		changeDialog.setCanceledOnTouchOutside(false);
		changeDialog.show();
	}
	
	private void dismissChangeDialog(){
		// Skips dismissal if the dialog was never created or is already gone.
		if (changeDialog != null && changeDialog.isShowing()) {
			changeDialog.dismiss();
		}
	}
	
	private void hintChangeSuccess(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.tip_change_password_success));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						//标记设备为第一次绑定
 						MyApplication app = MyApplication.getInstance();
 						app.setFirstBind(true);
 						//清空密码字段
 						PreferenceStorage ps = new PreferenceStorage(ChangePwdActivity.this);
 						// Clears the saved password so the login screen starts without it.
 						ps.setPassword(null);
 						//跳转到登陆页面
 						Intent intent = new Intent(ChangePwdActivity.this,LoginActivity.class);
 						intent.putExtra("changePassword", true);
 						startActivity(intent);
 						// Finishes this activity so Back does not return to it.
 						finish();
 					}
         });
 				Dialog dialog = builder.create();
        dialog.show();
	}
	
	private final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			// Any message code not listed below is ignored and leaves the progress dialog open.
			switch(msg.what){
			case CHANGE_FAIL:
				dismissChangeDialog();
				String tip_change_password_fail = ChangePwdActivity.this.getResources().getString(R.string.tip_change_password_fail);
				Toast.makeText(ChangePwdActivity.this, tip_change_password_fail, Toast.LENGTH_LONG).show();
				break;
			case CHANGE_SUCCESS:
				dismissChangeDialog();
				PreferenceStorage ps = new PreferenceStorage(ChangePwdActivity.this);
				// Re-reads the new-password field when the reply arrives, so it saves whatever the
				// field holds at that moment.
				String password = et_change_newpwd.getText().toString().trim();
				ps.setPassword(password);
				hintChangeSuccess();
				break;
			case NET_ERROR:
				dismissChangeDialog();
				String tip_connect_server_fail = ChangePwdActivity.this.getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(ChangePwdActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
