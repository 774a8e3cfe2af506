/*
 * Runs a two-step password-recovery screen: the user requests an SMS code for a phone number, then
 * submits that code to move on to FindPasswordActivity. Each network step is a task run on its own
 * thread and given the shared handler, and the handler's switch on msg.what drives all UI updates.
 * The username and smsCode fields are captured when Next is tapped and read back by the handler on
 * success. A 30-second TimeCount locks the get-code button while a code is pending, and any
 * failure cancels it early.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.ConfirmsmsCodeTask;
import com.pelralia.bolebao.engine.GetCodeTaskForFindPassword;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;

/**
 *  找回密码
 *
 *  一、 填入手机号码，获取验证码
 *  二、 填写验证码，下一步
 *  三、 显示填写密码界面
 */
public class ForgetPasswordActivity extends Activity {
	EditText et_forget_phoneNum;
	EditText et_forget_putcode;
	Button bt_forget_getcode;
	Button bt_forget_next;//下一步
	Button bt_forget_back;//返回
	
	/**
	 * Created once in innitView and reused for every request; start() restarts the same 30 s
	 * countdown.
	 */
	private TimeCount time;
	/**
	 * Set only in the Next click listener, before confinsmscode runs, so CONFIRMCODE_SUCCESS
	 * forwards the exact values that were checked.
	 */
	private String username;
	private String smsCode;
	/**
	 * msg.what values the handler switches on; codes not listed here are ignored.
	 */
	public static final int NET_ERROR = 4097;
	public static final int GETCODE_SUCCESS = 4098;
	public static final int GETCODE_FAIL = 4099;
	public static final int CONFIRMCODE_SUCCESS=4100;
	public static final int CONFIRMCODE_FAIL=4101;
	
	private ProgressDialog signupDialog;
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views even though the tasks run on other threads.
	 */
	private final Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONFIRMCODE_FAIL:
				dismissSignupDialog();
				// On failure msg.obj carries the message text to show, not a resource id.
				String tip_confimsmscode_fail = (String) msg.obj;
				Toast.makeText(ForgetPasswordActivity.this, tip_confimsmscode_fail, Toast.LENGTH_LONG).show();
				break;
			case CONFIRMCODE_SUCCESS:
				dismissSignupDialog();
				String tip_confimsmscode = getResources().getString(R.string.tip_confimsmscode);
				Toast.makeText(ForgetPasswordActivity.this, tip_confimsmscode, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(ForgetPasswordActivity.this,  FindPasswordActivity.class);
				intent.putExtra("smsCode", smsCode);
				intent.putExtra("username", username);
				startActivity(intent);
				// Finishing here means Back from the next screen does not return to this one.
				finish();
				break;
			case NET_ERROR:
				dismissSignupDialog();
				// cancel() does not call onFinish, so the button label and clickability are
				// restored by hand to allow an immediate retry.
				time.cancel();
				bt_forget_getcode.setText(getResources().getString(R.string.reget_message_code));
    			bt_forget_getcode.setClickable(true);
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(ForgetPasswordActivity.this, tip_connect_server_fail , Toast.LENGTH_LONG).show();
				break;
			case GETCODE_SUCCESS:
				dismissSignupDialog();
				// The tip comes 5 s later, without holding up the screen and its countdown.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						String tip_getcode_success = getResources().getString(R.string.tip_getcode_success);
						Toast.makeText(ForgetPasswordActivity.this, tip_getcode_success, Toast.LENGTH_LONG).show();
					}
				}, 5000);
				break;
			case GETCODE_FAIL:
				dismissSignupDialog();
				time.cancel();
				bt_forget_getcode.setText(getResources().getString(R.string.reget_message_code));
    			bt_forget_getcode.setClickable(true);
				String tip_getcode_fail = (String) msg.obj;
				Toast.makeText(ForgetPasswordActivity.this, tip_getcode_fail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		innitView();
	}

	private void innitView() {
		et_forget_phoneNum=(EditText) findViewById(R.id.et_forget_phoneNum);
		et_forget_putcode=(EditText) findViewById(R.id.et_forget_putcode);
		// 30000 ms total with 1000 ms ticks, so the button label counts down about once per
		// second.
		time = new TimeCount(30 * 1000, 1000);
		bt_forget_getcode = (Button) findViewById(R.id.bt_forget_getcode);
		bt_forget_getcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		bt_forget_next = (Button) findViewById(R.id.bt_next);
		bt_forget_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				smsCode = et_forget_putcode.getText().toString().trim();
				username = et_forget_phoneNum.getText().toString().trim();
				confinsmscode();
			}
		});
		bt_forget_back = (Button) findViewById(R.id.bt_forget_back);
		bt_forget_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	//判断校验码是否正确
	protected void confinsmscode() {
		// Checks run in this order and the first failure only shows a hint: empty code, empty
		// phone, then phone format; no request is sent unless all pass.
		if (StringUtil.isEmpty(smsCode)) {
			new BuguDialog(this).hint(getResources().getString(R.string.tip_no_code));
		} else if (StringUtil.isEmpty(username)) {
			new BuguDialog(this).hint(getResources().getString(R.string.tip_no_phone));
		} else if (!TestUtils.isMobileNum(username)) {
			new BuguDialog(this).hint(getResources().getString(R.string.tip_invalid_phoneNum));
		} else {
			// The progress dialog is shown before the thread starts, and every handler case
			// dismisses it.
			showSignupDialog();
			ConfirmsmsCodeTask confimcode = new ConfirmsmsCodeTask(handler,username, smsCode);
			new Thread(confimcode).start();
		}
	}
	//发送短信验证
	protected void getCode() {
		Resources res = getResources();
		String phonenum = et_forget_phoneNum.getText().toString().trim();
		// Only the phone format is checked here; no code is needed to request one.
		if (!TestUtils.isMobileNum(phonenum)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_invalid_phoneNum));
		} else {
			// The countdown starts before the request, so its first tick disables the button and
			// repeated taps cannot send duplicate requests.
			time.start();
			showSignupDialog();
			GetCodeTaskForFindPassword getCodeTask = new GetCodeTaskForFindPassword(handler,phonenum);
			new Thread(getCodeTask).start();
		}
	}
	private void showSignupDialog() {
		signupDialog = new ProgressDialog(this);
		signupDialog.setMessage(getResources().getString(R.string.tip_signup_wait));
		signupDialog.setCanceledOnTouchOutside(false);
		signupDialog.show();
	}
	protected void dismissSignupDialog() {
		// Makes the call a no-op when no dialog was created or it has already closed.
		if (signupDialog != null && signupDialog.isShowing()) {
			signupDialog.dismiss();
		}
	}	
	@Override
	protected void onResume() {
		// Resets the label on each resume; if a countdown is running, its next tick overwrites
		// this text again.
		bt_forget_getcode.setText(getResources().getString(R.string.get_message_code));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so onTick and onFinish do not update views after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
	/*
	 * 自定义一个TimeCount类继承自CountDownTimer
	 * 提示：
	 * 	CountDownTimer 是一个抽象类
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		//计时过程回调
		@Override
		public void onTick(long millisUntilFinished) {
			// Re-applied on every tick; only onFinish or an error case in the handler makes the
			// button clickable again.
			bt_forget_getcode.setClickable(false);
			// Integer division drops the fraction, e.g. 15400 ms left shows "(15)" before the
			// resend text.
			bt_forget_getcode.setText(("(" + millisUntilFinished / 1000) + ")"+getResources().getString(R.string.resend_message_code));
		}
		//计时完毕时触发
		@Override
		public void onFinish() {
			bt_forget_getcode.setText(getResources().getString(R.string.reget_message_code));
			bt_forget_getcode.setClickable(true);
		}
	}
	
}
