/*
 * Last step of password recovery. It reads username and smsCode from the launching intent and
 * checks the two password fields. It then shows a progress dialog and runs FindPasswordTask on a
 * new thread with the MD5 hash of the new password. The task answers through the handler, which
 * closes the dialog and shows a toast; on success it opens LoginActivity and finishes.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.FindPasswordTask;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;

public class FindPasswordActivity extends Activity {
	private Button bt_find_back;
	private EditText et_password;
	private EditText et_confirm_password;
	private Button bt__confirm;
	private ProgressDialog signupDialog;
	public static  final int NET_ERROR = 0x1001;
	public static  final int GETPASSWORD_SUCCESS = 0x1002;
	public static  final int GETPASSWORD_FAIL = 0x1003;
	/**
	 * Each handled code first closes the progress dialog, so the user is not left with a dialog
	 * that cannot be dismissed by tapping outside it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				dismissSignupDialog();
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(FindPasswordActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
				break;
			case GETPASSWORD_SUCCESS:
				dismissSignupDialog();
				String tip_set_password = getResources().getString(R.string.tip_set_password_success);
				Toast.makeText(FindPasswordActivity.this, tip_set_password, Toast.LENGTH_LONG).show();
				// After a successful reset, login opens and this screen closes, so going back does
				// not return here.
				startActivity(new Intent(FindPasswordActivity.this, LoginActivity.class));
				finish();
				break;
				
			case GETPASSWORD_FAIL:
				dismissSignupDialog();
                String tip_set_password_fail =  getResources().getString(R.string.tip_set_password_fail);
                
				// The failure toast shows the text the task sent in msg.obj.
				String result = (String) msg.obj;
				String tip_getcode_fail = result;
				Toast.makeText(FindPasswordActivity.this, tip_getcode_fail, Toast.LENGTH_LONG).show();
					break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
	}
	private void initView() {
		et_password = (EditText) findViewById(R.id.et_findpassword_password);
		et_confirm_password = (EditText) findViewById(R.id.et_findpassword_confirm_password);
		bt_find_back = (Button) findViewById(R.id.bt_find_back);
		bt_find_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt__confirm = (Button) findViewById(R.id.bt_findpassword_confirm);
		bt__confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras are read at click time from the intent that started this activity; a
				// missing extra gives null.
				Intent intent = getIntent();
				String username = intent.getStringExtra("username");
				String smscode = intent.getStringExtra("smsCode");
				String newPassword = et_password.getText().toString().trim();
				String conFirmPassword = et_confirm_password.getText().toString().trim();
				// The checks run in order: both fields filled, then both equal, then
				// TestUtils.isRightPWD. The first check that fails shows its hint, and the task
				// starts only when all three pass.
				if (StringUtil.isEmpty(newPassword) || StringUtil.isEmpty(conFirmPassword)) {
					new BuguDialog(FindPasswordActivity.this).hint(getResources().getString(R.string.tip_no_password));
				} else {
					if (!newPassword.equals(conFirmPassword)) {
					new BuguDialog(FindPasswordActivity.this).hint(getResources().getString(
									R.string.tip_two_passwords_not_equal));
					} else {
						if (!TestUtils.isRightPWD(newPassword)) {
							new BuguDialog(FindPasswordActivity.this)
									.hint(getResources().getString(R.string.tip_password_too_short));
						} else {
							// The dialog is shown before the thread starts, so the handler always
							// has a dialog to close when the result arrives.
							showDialog();
							FindPasswordTask findPasswordTask = new FindPasswordTask(handler,
									username, smscode, TestUtils.md5(newPassword));
							new Thread(findPasswordTask).start();
					}
					}
				}
			}
		});
	 }
	private void showDialog() {
		// Every call creates a new dialog and replaces the earlier reference; it cannot be closed
		// by touching outside it.
		signupDialog = new ProgressDialog(this);
		signupDialog.setMessage(getResources().getString(R.string.tip_signup_wait));
		signupDialog.setCanceledOnTouchOutside(false);
		signupDialog.show();
	}
	protected void dismissSignupDialog() {
		// Returns without doing anything when no dialog was ever created or it is already closed.
		if (signupDialog != null && signupDialog.isShowing()) {
			signupDialog.dismiss();
		}
	}
}
