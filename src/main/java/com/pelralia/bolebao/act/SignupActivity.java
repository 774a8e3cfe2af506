/*
 * Runs phone-number signup in two steps, fetching an SMS code and then submitting the account,
 * each on a background thread behind a progress dialog. getCode starts the 30-second resend
 * countdown along with GetCodeTask. signup checks the fields in order, then sends SignupTask the
 * phone number, an md5 of the password and the SMS code. Results come back through the handler by
 * message code. Failures dismiss the dialog, stop the countdown and re-enable the code button.
 * Success shows an alert whose OK button stores the credentials, returns result 100 and closes the
 * page.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.GetCodeTask;
import com.pelralia.bolebao.engine.SignupTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;

/**
 * Class for signup.
 *
 */
public class SignupActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Message codes that the handler switches on; they are passed to the tasks along with the
	 * handler.
	 */
	public static final int SIGNUP_SUCCESS = 0x1111;
	public static final int GETCODE_SUCCESS = 0x3333;
	
	public static final int NET_ERROR = 0x0000;
	public static final int GETCODE_FAIL = 0x4444;
	public static final int SIGNUP_FAIL= 0x2222;

	private EditText et_phonenum;
	private EditText et_password;
	private Button btn_getcode;
	private Button btn_signup;
	private ProgressDialog signupDialog;
	private EditText code,confim_password;
	private Button bt_signup_back;
	/**
	 * Set by signup() and read later by the success dialog, so they hold the values from the last
	 * submitted attempt.
	 */
	private String phonenum;
	private String password;
	private Resources res;
	
	/**
	 * Created while the activity is constructed on the main thread, so its handleMessage runs on
	 * the UI thread and can touch views even though the tasks run on worker threads.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				dismissSignupDialog();
				// Stopping the countdown and restoring the label lets the user request a new code
				// right away after a failure.
				time.cancel();
				btn_getcode.setText(getResources().getString(R.string.reget_message_code));
				btn_getcode.setClickable(true);
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(SignupActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
				break;
			case SIGNUP_SUCCESS:
				dismissSignupDialog();
				hintSignupSuccess();
				break;
			case SIGNUP_FAIL:
				dismissSignupDialog();
				time.cancel();	
				btn_getcode.setText(getResources().getString(R.string.reget_message_code));
				btn_getcode.setClickable(true);
				String tip_signup_fail = getResources().getString(R.string.tip_signup_fail);
				// The toast shows the message text carried in msg.obj as a String.
				String error = (String)msg.obj;
				Toast.makeText(SignupActivity.this, error, Toast.LENGTH_LONG).show();
				break;
			case GETCODE_SUCCESS:
				dismissSignupDialog();
				break;
			case GETCODE_FAIL:
				dismissSignupDialog();
				time.cancel();		
				btn_getcode.setText(getResources().getString(R.string.reget_message_code));
				btn_getcode.setClickable(true);
				
				String getcoderesult = (String)msg.obj;
				String tip_getcode_fail = getResources().getString(R.string.tip_getcode_fail);
				// A server message containing this fixed phrase selects the tip_user_isexist text;
				// any other message gets the generic tip_getcode_fail text.
				if(getcoderesult.contains("用户已注册")){
					tip_getcode_fail = getResources().getString(R.string.tip_user_isexist);
				}else{
					tip_getcode_fail = getResources().getString(R.string.tip_getcode_fail);
				}
				
				Toast.makeText(SignupActivity.this, tip_getcode_fail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Created in initview and cancelled in onDestroy and on each failure path, so initview must
	 * run before any message arrives.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		res = getResources();
		initview();
	}

	/**
	 * init views
	 */
	private void initview() {
		et_phonenum = (EditText) findViewById(R.id.et_signup_phoneNum);
		et_password = (EditText) findViewById(R.id.et_signup_password);
		confim_password = (EditText) findViewById(R.id.et_signup_confirm_password);
		code=(EditText) findViewById(R.id.et_signup_putcode);
		// 30000 ms total with 1000 ms ticks, so the button shows about 30 seconds of countdown.
		time = new TimeCount(30000,1000);
		
		btn_getcode = (Button) findViewById(R.id.bt_signup_getcode);
		btn_getcode.setOnClickListener(this);
		btn_signup = (Button) findViewById(R.id.bt_signup);
		btn_signup.setOnClickListener(this);
		bt_signup_back = (Button) findViewById(R.id.bt_signup_back);
		bt_signup_back.setOnClickListener(this);
	}

	/**
	 * click event
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_signup_back: // back
			finish();
			break;
		case R.id.bt_signup_getcode: // get phone verification code
			getCode();
			break;
		case R.id.bt_signup: // signup
			signup();
			break;
		}
	}

	/**
	 * get phone verification code
	 */
	private void getCode() {		
		Resources res = getResources();
		String phonenum = et_phonenum.getText().toString().trim();
		// An invalid number shows a hint only: no dialog, no countdown and no request.
		if(!TestUtils.isMobileNum(phonenum)){
			new BuguDialog(this).hint(res.getString(R.string.tip_invalid_phoneNum));;
		}else{
			showSignupDialog();			
			time.start();		
			GetCodeTask getCodeTask = new GetCodeTask(handler, phonenum);
			new Thread(getCodeTask).start();
		}
	}
	
	/**
	 * signup
	 */
	private void signup() {
		Resources res = getResources();
		phonenum = et_phonenum.getText().toString().trim();
		password = et_password.getText().toString().trim();
		String smscode = code.getText().toString().trim();
		String confirmpassword = confim_password.getText().toString().trim();
		// Only the first failing check shows a hint, in this order: empty phone, bad phone, empty
		// password, password rule, mismatch with the confirmation, empty code.
		if (StringUtil.isEmpty(phonenum)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_no_phone));
		}else if(!TestUtils.isMobileNum(phonenum)){
			new BuguDialog(this).hint(res.getString(R.string.tip_invalid_phoneNum));
		}else if (StringUtil.isEmpty(password)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
		}else  if(!TestUtils.isRightPWD(password)){
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
		}else if( ! (confirmpassword.equals(password))){
			new BuguDialog(this).hint(res.getString(R.string.tip_two_passwords_not_equal));
		}else if(StringUtil.isEmpty(smscode)){
			new BuguDialog(this).hint(res.getString(R.string.tip_no_code));
		} else {
			showSignupDialog();
			// Only the md5 of the password is sent; the plain value stays in the password field
			// for the success handler.
			SignupTask task = new SignupTask(handler, phonenum, TestUtils.md5(password),smscode);
			new Thread(task).start();		
		}
	}

	/**
	 * show signup dialog box
	 */
	private void showSignupDialog() {
		signupDialog = new ProgressDialog(this);
		signupDialog.setMessage(getResources().getString(R.string.tip_signup_wait));
		signupDialog.setCanceledOnTouchOutside(false);
		signupDialog.show();
	}

	/**
	 * dismiss signup dialog
	 */
	protected void dismissSignupDialog() {
		// The null check covers messages that arrive before any dialog was ever shown.
		if (signupDialog != null && signupDialog.isShowing()) {
			signupDialog.dismiss();
		}
	}

	/**
	 * hint signup success, save the credentials and close this page
	 */
	protected void hintSignupSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
		builder.setMessage(getResources().getString(R.string.tip_signup_success));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The trimmed plain password typed by the user is stored here, not the md5 sent to
				// the server.
				PreferenceStorage ps = new PreferenceStorage(SignupActivity.this);
				ps.setUsername(phonenum);
				ps.setPassword(password);
				// Result code 100 tells the launching activity that signup succeeded.
				setResult(100);
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * go back
	 * @param v
	 */
	public void goBack(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops later ticks from updating the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * countdown timer for resending the verification code
	 *
	 */
	class TimeCount extends CountDownTimer {
		 public TimeCount(long millisInFuture, long countDownInterval) {
		 super(millisInFuture, countDownInterval);
		 }
	

		@Override
		public void onTick(long millisUntilFinished) {		
			// Disabling on every tick keeps the button inert for the whole countdown.
			btn_getcode.setClickable(false);	
		 	// The whole seconds left go in front of the label; for example 12500 ms left gives
		 	// 12500 / 1000 = 12, shown as "(12)".
		 	btn_getcode.setText("("+millisUntilFinished / 1000+")"+res.getString(R.string.resend_message_code));	
		}
	
	
		 @Override
		 public void onFinish() {
			
			 // Restoring the label and clickability here allows a fresh code request once the 30
			 // seconds have passed.
			 btn_getcode.setText(res.getString(R.string.reget_message_code));
			 btn_getcode.setClickable(true);	 
		 }	 
	}
}
