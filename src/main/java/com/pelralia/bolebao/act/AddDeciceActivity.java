/*
 * Adds a device by its serial code. The user types a name and a code, or scans the code with
 * CaptureActivity. next() then runs VertifySNcodeTask on a background thread, and the outcome
 * comes back as a Message to handler. On success, if no address is saved, a dialog collects
 * region, address and count, and ChangeUserInfoForAdddeviceTask submits them. Otherwise, or once
 * that submit succeeds, ConnectDeviceActivity starts for a result. When it returns 100, the device
 * is put first in DeviceHolder and DeviceControlActivity opens on it after a five-second wait.
 * Back returns to MainActivity.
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
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.domain.Userinfo;
import com.pelralia.bolebao.engine.ChangeUserInfoForAdddeviceTask;
import com.pelralia.bolebao.engine.VertifySNcodeTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.bolebao.zxing.activity.CaptureActivity;

import java.util.List;

public class AddDeciceActivity extends Activity implements View.OnClickListener {
	
	private EditText et_add_name;
	private EditText et_add_byhands;
	private ImageView iv_device_weiyima;
	private Button bt_next;
	private PreferenceStorage ps;
	private String scanResult;
	private String deviceName;
	private Resources res;
	/**
	 * Request code for ConnectDeviceActivity. It is distinct from 0, used for the scanner, and
	 * 3000, used for RegionActivity, so onActivityResult can tell the three apart.
	 */
	private int request = 0x1004;
	private RelativeLayout rl_userinfo_peodrink;
	private TextView tv_userinfo_num;
	/**
	 * Count shown and sent with the address. It starts at 3, inside the picker's 1 to 6 range.
	 */
	private int value = 3;
	/**
	 * Created only in dialogshow. The CHANGE_INFO cases dismiss it, which is sound because only
	 * that dialog's confirm button starts the submit task.
	 */
	private Dialog dialog;
	private Userinfo myUserinfo;
	private String address;
	private TextView tv_tl_contactregion;
	private String region;
	/**
	 * The what codes that handler switches on. Both background tasks receive handler in their
	 * constructors.
	 */
	public static final int NET_ERROR = 0x1101;
	public static final int VERTIFY_SUCCESS = 0X1102;
	public static final int VERTIFY_FAIL = 0X1103;
	public static final int CHANGE_INFO_SUCCESS = 0x1104;
	public static final int CHANGE_INFO_FAIL = 0x1105;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, the
	 * main thread. That lets handleMessage show toasts and start activities even though the tasks
	 * run on other threads.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case NET_ERROR:
				String tip_connect_server_fail  = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(AddDeciceActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
				break;
			case VERTIFY_SUCCESS:
				Toast.makeText(AddDeciceActivity.this, getResources().getString(R.string.tip_conferm_sncode_success), Toast.LENGTH_LONG).show();
				// A saved address skips the dialog and goes straight to connecting. An empty one
				// first asks for address details.
				if(StringUtil.isEmpty(ps.getUseraddress())){		
					dialogshow();	
				}else{
					Intent intent = new Intent(AddDeciceActivity.this,ConnectDeviceActivity.class);
					intent.putExtra("sncode", scanResult);
					intent.putExtra("devicename", deviceName);
					startActivityForResult(intent, request );
				}
				break;
			case VERTIFY_FAIL:				
				Toast.makeText(AddDeciceActivity.this, getResources().getString(R.string.tip_conferm_sncode_fail), Toast.LENGTH_LONG).show();
				break ;
			case CHANGE_INFO_SUCCESS:
				// The address, region and count are saved here, after the server accepts the change.
				ps.setUserArea(region);
				ps.setUsercount(value);
				ps.setUserAddress(address);
				Intent intent = new Intent(AddDeciceActivity.this,ConnectDeviceActivity.class);
				intent.putExtra("sncode", scanResult);
				intent.putExtra("devicename", deviceName);
				startActivityForResult(intent, request );
				// The dialog is dismissed only after ConnectDeviceActivity has been started. On
				// failure below, nothing is saved to preferences.
				dialog.dismiss();
				break;	
			case CHANGE_INFO_FAIL:
				Toast.makeText(AddDeciceActivity.this,res.getString(R.string.submit_fail),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and setContentView, because it
		// cannot be changed once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevice);
		res = getResources();
		ps = new PreferenceStorage(this);
		innitView();
	};
		
	private void innitView() {
		// Filled in step by step, with region ids from RegionActivity's result and the address and
		// count on confirm, before it is handed to the submit task.
		myUserinfo = new Userinfo();
		et_add_name = (EditText) findViewById(R.id.et_add_name);
		et_add_byhands = (EditText) findViewById(R.id.et_add_byhands);
		iv_device_weiyima =(ImageView) findViewById(R.id.iv_device_weiyima);
		iv_device_weiyima.setOnClickListener(this);
		bt_next = (Button) findViewById(R.id.btn_add_qrcode);
		bt_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_device_weiyima:
			saoma();
			break;
		case R.id.btn_add_qrcode:
			next();
			break;
		default:
			break;
		}
	}
	/**
	 * Both fields are trimmed. If either is empty, a hint dialog appears and no request is sent.
	 * Otherwise the code is checked off the main thread, and the answer arrives in handler.
	 */
	private void next() {
		deviceName = et_add_name.getText().toString().trim();
		scanResult = et_add_byhands.getText().toString().trim();
        if(StringUtil.isEmpty(scanResult)||StringUtil.isEmpty(deviceName)){
	    	new BuguDialog(this).hint(getResources().getString(R.string.tip_weiyi_code_null));
			return;
		}
        System.out.println(scanResult);
        VertifySNcodeTask vertask = new VertifySNcodeTask(this, handler,scanResult);
        new Thread(vertask).start();
	}
	private void dialogshow() {	
		 dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view =LayoutInflater.from(this).inflate(R.layout.add_device_dialog, null);
			dialog.setContentView(view);			
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			window.setAttributes(lp);	
			dialog.show();
			rl_userinfo_peodrink = (RelativeLayout) view.findViewById(R.id.rl_addevice_peodrink);
			tv_userinfo_num = (TextView) view.findViewById(R.id.tv_adddevice_num);
			rl_userinfo_peodrink.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					showdrinkpeople();	
				}
			});
			tv_tl_contactregion = (TextView) view.findViewById(R.id.tv_tl_contactregion);
			// Prefills the region label from preferences. Without a saved area, region stays as
			// before until RegionActivity returns a choice.
			if(!StringUtil.isEmpty(ps.getUserArea())){
				tv_tl_contactregion.setText(ps.getUserArea());
				region = ps.getUserArea();   //显示的地区即提交后存下的地区
			}
			RelativeLayout rl_area = (RelativeLayout) view.findViewById(R.id.rl_area);
			rl_area.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddDeciceActivity.this,RegionActivity.class);
					// The chosen region comes back in onActivityResult under request code 3000
					// with result 100.
					startActivityForResult(intent, 3000);
				}
			});
			final EditText  et_address =(EditText) view.findViewById(R.id.tv_adddevice_add);
			RelativeLayout rl_adddevice_confirm = (RelativeLayout) view.findViewById(R.id.rl_adddevice_confirm);
			rl_adddevice_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
				public void onClick(View v) {
					// Read at confirm time and also kept in the address field, which
					// CHANGE_INFO_SUCCESS writes to preferences.
					address = et_address.getText().toString().trim();
					myUserinfo.setAddress(address);
					myUserinfo.setPeodrink(value);
					// This checks the text typed in the dialog. An empty entry shows a hint
					// instead of submitting.
					if(StringUtil.isEmpty(address)){
						Toast.makeText(AddDeciceActivity.this,res.getString(R.string.tip_no_address),
								Toast.LENGTH_SHORT).show();
					}else{		
						ChangeUserInfoForAdddeviceTask changeinfo = new ChangeUserInfoForAdddeviceTask(AddDeciceActivity.this, handler, myUserinfo);
						new Thread(changeinfo).start();
					}
				}
			});
			
	}
	
	/**
	 * Writes the count to preferences at once. The picker's Yes button calls it before any server
	 * submit.
	 */
	protected void modiftUserCount(int usercount) {
		ps.setUsercount(usercount);				
	}
	
	protected void modifUserAddress(String address) {
		ps.setUserAddress(address);				
	}
	
	/**
	 * Shows the camera-permission tip and then opens CaptureActivity anyway. The scan comes back
	 * under request code 0.
	 */
	private void saoma() {
		Toast.makeText(AddDeciceActivity.this, getResources().getString(R.string.tip_no_camera_permission), Toast.LENGTH_LONG).show();
		Intent openCameraIntent = new Intent(this,
				CaptureActivity.class);
		startActivityForResult(openCameraIntent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the scanner returns the code under the key result, which fills the
				// manual entry field so that next() uses it.
				Bundle bundle = data.getExtras();
				scanResult = bundle.getString("result");
				et_add_byhands.setText(scanResult);
			}
		}
		// Result code 100 means the device connected. The new name and code are inserted at index 0,
		// which is the deviceindex passed to DeviceControlActivity.
		if(requestCode == request && resultCode ==100){
			Toast.makeText(this, res.getString(R.string.connect_device_success),
					Toast.LENGTH_SHORT).show();
			List<String> namelist = DeviceHolder.getInstance().getNameList();
			List<String> codeList = DeviceHolder.getInstance().getSncodeList();
			namelist.add(0,deviceName);
			codeList.add(0,scanResult);
			final ProgressDialog connectDialog = new ProgressDialog(this);
			connectDialog.setMessage(res.getString(R.string.initializing));
			connectDialog.setCanceledOnTouchOutside(false);
			connectDialog.show();		
			// Runs 5 * 1000 = 5000 ms later on the main thread. It opens DeviceControlActivity
			// with deviceindex 0, then closes the progress dialog and this screen.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(AddDeciceActivity.this,DeviceControlActivity.class);
					intent.putExtra("deviceindex", 0);
					startActivity(intent);
					connectDialog.dismiss();
					finish();
				}
			}, 5 * 1000);
		}
		// Reads the region name and the proid, cityid and areaid ints from RegionActivity.
		// tv_tl_contactregion is found in dialogshow, so this branch relies on the dialog having
		// been opened.
		if(requestCode == 3000 && resultCode ==100){
			Bundle  bundle = data.getExtras();
			region = bundle.getString("regionname");
			myUserinfo.setProvince(bundle.getInt("proid"));
			myUserinfo.setCity(bundle.getInt("cityid"));
			myUserinfo.setArea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid")+"-----"+bundle.getInt("cityid")+"-----"+bundle.getInt("areaid"));
			tv_tl_contactregion.setText(region);
		}
	}
	
	private void showdrinkpeople() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.pro_dialog_numpicker, null);
		alertBuilder.setView(v);
		NumberPicker numberPicker = (NumberPicker) v.findViewById(R.id.drinkpeople);
		// The wheel's choice is held apart from value. Only Yes copies it into value, stores it in
		// preferences and updates the label.
		final int[] picked = {value};
		// The picker allows 1 to 6 and opens on the current value.
		numberPicker.setMaxValue(6);
		numberPicker.setMinValue(1);
		numberPicker.setValue(value);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				 picked[0] = newVal;
					}
				});
		alertBuilder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						value = picked[0];
						modiftUserCount(value);			
						System.out.println(ps.getUsercount()+"-----------------------");
						tv_userinfo_num.setText(value+"");
					}
				});
		// No closes the dialog and leaves value and preferences unchanged.
		alertBuilder.setNegativeButton(res.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertBuilder.show();
	}
	/**
	 * Opens MainActivity instead of just closing, so leaving this screen always lands there.
	 */
	public void goBack(View v){
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as goBack. Returning true consumes the key so the default back
		// handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
