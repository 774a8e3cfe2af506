/*
 * Lets the user rename a device. The launching intent supplies the serial code, the current name
 * and the Wi-Fi name. Save runs EditDeviceTask on a new thread with the trimmed name, and the task
 * posts EDITDEVICE_SUCCESS or EDITDEVICE_FAIL back to the handler, which shows a toast and closes
 * the screen on success.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.EditDeviceTask;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;

public class EditDeviceActivity extends Activity {
	private EditText et_edce_name;
	private TextView tv_eddc_mark;
	private String sncode;
	private String devicename;
	private String wifiname;
	public static  final int NET_ERROR = 0x1001;
	public static  final int EDITDEVICE_SUCCESS= 0x1002;
	public static  final int EDITDEVICE_FAIL= 0x1003;
	/**
	 * Runs on the main thread. On failure it shows the string the task put in msg.obj; other
	 * codes, NET_ERROR among them, are ignored.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDITDEVICE_FAIL:
				Toast.makeText(EditDeviceActivity.this,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case EDITDEVICE_SUCCESS:
				// The success toast uses the tip_change_password_success text, then the screen
				// closes.
				Toast.makeText(EditDeviceActivity.this,
						getResources().getString(R.string.tip_change_password_success), Toast.LENGTH_LONG).show();
				finish();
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
		setContentView(R.layout.activity_editdevice);
		Intent intent = getIntent();
		sncode = intent.getStringExtra("devicesncode");
		devicename = intent.getStringExtra("devicename");
		wifiname=intent.getStringExtra("wifiname");
		initView();
	}

	private void initView() {
		et_edce_name = (EditText) findViewById(R.id.et_edce_name);
		tv_eddc_mark = (TextView) findViewById(R.id.tv_eddc_mark);
		// The serial code is only displayed; only the name field can be edited.
		tv_eddc_mark.setText(sncode);
		et_edce_name.setText(devicename);
		Button bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A name that is empty or only whitespace gives a hint dialog, and no task is
				// started.
				if(StringUtil.isEmpty(et_edce_name.getText().toString().trim())) {
					new BuguDialog(EditDeviceActivity.this).hint(getResources().getString(R.string.tip_no_infomation));
	    	    	return;
	    	    }else{
	    	    	// The trimmed name and the unchanged serial and Wi-Fi name go to the task,
	    	    	// whose thread posts its result to handler.
	    	    	EditDeviceTask eDeviceTask = new EditDeviceTask(EditDeviceActivity.this,handler,sncode,et_edce_name.getText().toString().trim(),wifiname);
					new Thread(eDeviceTask).start();
	    	    }
				
			}
		});
	}

	public void goBack(View v) {
		finish();
	}
}
