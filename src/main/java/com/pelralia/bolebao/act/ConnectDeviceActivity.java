/*
 * Takes a Wi-Fi name and password and sends them to a device over two provisioning channels at
 * once: SmartLinkManipulator and the EasyJoine configuration inherited from SmartConfig2Activity.
 * Tapping connect posts START_SEARCHING now and STOP_SEARCHING 30 seconds later to mHandler, which
 * swaps the form for a waiting view and back. When either channel reports a module MAC, through
 * onConnect or onConfigResult, the activity starts ConnectDeviceTask with the sncode extra, or
 * ReConnectDeviceTask when the connect_device extra is true, on a new thread. The tasks report
 * back to mHandler. The shared connectResult flag decides whether a stop ends with a failure
 * toast. Passwords are remembered per SSID in PreferenceStorage and put back into the field in
 * onResume.
 */
package com.pelralia.bolebao.act;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.ConnectDeviceTask;
import com.pelralia.bolebao.engine.ReConnectDeviceTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.lsd.easy.joine.lib.ConfigUdpBroadcast;
import com.lsd.easy.joine.lib.SmartConfig2Activity;
import com.lsd.easy.joine.lib.WifiAdmin;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;

public class ConnectDeviceActivity extends SmartConfig2Activity implements CompoundButton.OnCheckedChangeListener,SmartLinkManipulator.ConnectCallBack, View.OnClickListener {

	private static final String TAG = "ConnectDeviceActivity";
	private ImageView iv_return;
	private ImageView iv_return_main;
	private String devicename;
	private String sncode;
	private boolean connect_device;
	/**
	 * Set to true once a module has been found or registered; the delayed check in
	 * stopLocalSearching reads it to suppress the failure toast.
	 */
	private boolean connectResult;
	/**
	 * True from startLocalSearching until stopLocalSearching; the back and return handlers use it
	 * to cut a running search short.
	 */
	private boolean isSearching;
	private String ssid;
	private LinearLayout rl_wifi_settings;
	private LinearLayout rl_waiting_view;
	private ImageView iv_hidepwd;
	private ImageView iv_showpwd;
	private SmartLinkManipulator mSmartLinkMachine;
	/**
	 * Time at which the EasyJoine doConnect started; onConfigResult subtracts it from the time the
	 * result arrives to log how long configuration took.
	 */
	private long start;
	/**
	 * Typed SSID with double quotes removed, for the SmartLink setup and both task types on the
	 * SmartLink path.
	 */
	private String smlSsid;
	/**
	 * SSID from getSsid() with quotes removed; used for EasyJoine and for ConnectDeviceTask on the
	 * EasyJoine path.
	 */
	private String mSsid;
	/**
	 * These result codes are passed to the tasks together with mHandler, and the tasks post them
	 * back as msg.what.
	 */
	public static  final int NET_ERROR = 0x1001;
	public static  final int CONNECTDEVICE_SUCCESS = 0x1002;
	public static  final int CONNECTDEVICE_FAIL = 0x1003;
	public static  final int RECONNECTDEVICE_SUCCESS = 0x1004;
	public static  final int RECONNECTDEVICE_FAIL = 0x1005;
	
	private static final int START_SEARCHING = 0x1111;
	private static final int STOP_SEARCHING = 0x2222;
	
	/**
	 * Created while the activity is constructed, so its messages run on the main thread; the
	 * background tasks post here so their results can touch views.
	 */
	private final Handler mHandler = new Handler() {
		  @Override
          public void handleMessage(Message msg) {
              switch (msg.what) {
				case START_SEARCHING:
					startLocalSearching();
					break;
				case STOP_SEARCHING:
					stopLocalSearching();
					break;
				case CONNECTDEVICE_FAIL:
	            	String reason = (String) msg.obj;
					Toast.makeText(ConnectDeviceActivity.this, reason, Toast.LENGTH_LONG).show();
	            	break;
	            case CONNECTDEVICE_SUCCESS:
	            	Intent intent = new Intent();
	            	// The calling activity receives result code 100 with an empty intent.
	            	setResult(100,intent);
	            	connectResult = true;
	            	// connectResult is already true here, so the stop does not schedule the
	            	// failure toast.
	            	stopLocalSearching();
	            	finish();
	            	break;
	            case NET_ERROR:
					break;
	            // After its toast, this case falls through to the default branch; NET_ERROR and
	            // RECONNECTDEVICE_FAIL show nothing.
	            case RECONNECTDEVICE_SUCCESS:
	            	Toast.makeText(ConnectDeviceActivity.this, "reconnect_success", Toast.LENGTH_LONG).show();
	            	// 继续交给默认处理
	            default:
	            	super.handleMessage(msg);
	            	break;
              }
          }
	};

	@Override
	protected void renderView(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_connectdevice);
		Intent intent = getIntent();
		devicename = intent.getStringExtra("devicename");
		sncode = intent.getStringExtra("sncode");
		mSmartLinkMachine = SmartLinkManipulator.getInstence();
		findview();
		initview();
		setlistener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
		
		// When the SSID field already holds a name, a password saved earlier for that name fills
		// the password field. An empty saved value leaves the field as it is.
		String ssid=ssidEt.getText().toString();
		
		if((ssid!=null)&&(!"".equals(ssid))){
				PreferenceStorage ps = new PreferenceStorage(this);
				String ssidPasswordValue=ps.getssidPassword(ssid);
				if((ssidPasswordValue!=null)&&(!"".equals(ssidPasswordValue))){
					pwdEt.setText(ssidPasswordValue);
				}
		}
		
		Intent intent = getIntent();
		if (intent!=null) {
			// Read again on every resume. The default false selects the path that registers a new
			// device, not the reconnect path.
			connect_device = intent.getBooleanExtra("connect_device", false);
		}
	};

	
	private void findview() {
		// Any language other than Chinese gets the English help image.
		if (!isChinese()) {
			ImageView help = (ImageView) findViewById(R.id.iv_config_help);
			help.setImageResource(R.drawable.config_en);
		}
		rl_wifi_settings = (LinearLayout) findViewById(R.id.rl_wifi_settings);
		rl_waiting_view = (LinearLayout) findViewById(R.id.rl_wait_search);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return_main = (ImageView) findViewById(R.id.iv_return_main);
		
		ssidEt = (TextView) findViewById(R.id.ssid);
		pwdEt = (EditText) findViewById(R.id.pwd);
		connectBtn = (Button) findViewById(R.id.connect);
		iv_hidepwd = (ImageView) findViewById(R.id.iv_hidepwd);
		iv_showpwd = (ImageView) findViewById(R.id.iv_showpwd);
		iv_hidepwd.setOnClickListener(this);
		iv_showpwd.setOnClickListener(this);
	
	}
	private void initview() {
		// Fills the inherited tip fields from resources; onShowWifiNotConnectedMsg later shows
		// TIP_WIFI_NOT_CONNECTED.
		TIP_CONFIGURING_DEVICE = getString(R.string.tip_cshowPwdonfiguring_device);
		TIP_DEVICE_CONFIG_SUCCESS = getString(R.string.tip_device_config_success);
		TIP_WIFI_NOT_CONNECTED = getString(R.string.tip_wifi_not_connected);
	}
	
	private void setlistener(){
		connectBtn.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		iv_return_main.setOnClickListener(this);
	}
	

	/**
	 * Shows the waiting view, saves the password, then starts SmartLink and, when no configuration
	 * is already running, EasyJoine too. The password is stored only when both the SSID and the
	 * password are non-empty.
	 */
	private void startLocalSearching() {
		rl_wifi_settings.setVisibility(View.INVISIBLE);
		rl_waiting_view.setVisibility(View.VISIBLE);
		isSearching = true;
		ssid = null;
		ssid = ssidEt.getText().toString();
		String ssidPassword = pwdEt.getText().toString();
		
		if((ssid!=null)&&(!"".equals(ssid)) && (ssidPassword!=null)&&(!"".equals(ssidPassword))){
			PreferenceStorage ps = new PreferenceStorage(this);
			ps.setSsidPassword(ssid,ssidPassword);
		}
		
		mSmartLinkMachine = SmartLinkManipulator.getInstence();
		try {
			// Strips quotes, so a field showing "HomeNet" with quotes yields HomeNet.
			smlSsid = ssid.replace("\"", "");
			mSmartLinkMachine.setConnection(smlSsid, ssidPassword, this);
		} catch (SocketException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} catch (UnknownHostException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		mSmartLinkMachine.Startconnection(this);
		
		// 开始EasyJoine配置
		if(!CONFIGURING){
			mSsid = getSsid().replace("\"", "");
			WifiAdmin mWifiAdmin = new WifiAdmin(this);
			WifiInfo wifiInfo = mWifiAdmin.getWifiInfo();
			boolean isWifiEnabled = mWifiAdmin.getWifiManager().isWifiEnabled();
			if(isWifiEnabled){
				if(mSsid.length() !=0 && !"0x".equals(mSsid) && !"<none>".equals(wifiInfo.getBSSID()) ){
					start = System.currentTimeMillis();
					doConnect(mSsid, ssidPassword); // 开始EasyJoine首次配置设备
					CONFIGURING = true;
				}else {
					onShowWifiNotConnectedMsg();
				}
			}else{
				onShowWifiNotConnectedMsg();
			}
		}
		
	}
	
	/**
	 * Shows the form again. If no success has been recorded, it checks again after 3 seconds and
	 * shows the failure toast, so a success that arrives within those 3 seconds still suppresses
	 * it.
	 */
	private void stopLocalSearching() {
		rl_wifi_settings.setVisibility(View.VISIBLE);
		rl_waiting_view.setVisibility(View.GONE);
		if(!connectResult){
			new Handler().postDelayed(new Runnable() { 
				public void run() { 
					if (connectResult) {
						return;
					}
					String message = getResources().getString(
							R.string.tip_device_connected_fail);
					Toast.makeText(ConnectDeviceActivity.this, message, Toast.LENGTH_LONG).show(); 
				} 
			}, 3000);
			
		}
		isSearching = false;
	}

	private void doBindService() {
	}

	private void doUnbindService() {
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_main:
			onBackPressed();
			break;
		case R.id.connect:
			mHandler.sendEmptyMessage(START_SEARCHING);
			// 30 秒后停止，未连接成功时弹出失败提示
			mHandler.sendEmptyMessageDelayed(STOP_SEARCHING, 30000);
			break;
		case R.id.iv_return:
			// Replaces the pending 30-second stop with an immediate one, so the waiting view and
			// the failure check are handled before finish.
			if (isSearching) {
				mHandler.removeMessages(STOP_SEARCHING);
				mHandler.sendEmptyMessage(STOP_SEARCHING);
			}
			finish();
			break;
		case R.id.iv_hidepwd:
			iv_showpwd.setVisibility(View.VISIBLE);
			iv_hidepwd.setVisibility(View.INVISIBLE);
			// Shows the password as plain text and then moves the cursor back to the end of the
			// text.
			pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
			pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			Editable etable2 = pwdEt.getText();
		    Selection.setSelection(etable2, etable2.length());
			break;
		case R.id.iv_showpwd:
			iv_showpwd.setVisibility(View.INVISIBLE);
			iv_hidepwd.setVisibility(View.VISIBLE);
			// Masks the password again and keeps the cursor at the end of the text.
			pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwdEt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Editable etable = pwdEt.getText();
		    Selection.setSelection(etable, etable.length());
			break;	
		}
	}

	@Override
	protected void onShowWifiNotConnectedMsg() {
		Toast.makeText(this, TIP_WIFI_NOT_CONNECTED, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		doUnbindService();
	}

	@Override
	public void onBackPressed() {
		// While a search runs, the first back press only stops the search; a later press leaves
		// the screen.
		if (isSearching) {
			mHandler.removeMessages(STOP_SEARCHING);
			mHandler.sendEmptyMessage(STOP_SEARCHING);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConnect(ModuleInfo module) {
		Log.w(TAG, "connect device: mac=" + module.getMac() + " ip=" + module.getModuleIP());
		if (connect_device) {
			ReConnectDeviceTask rdt = new ReConnectDeviceTask(this,mHandler,module.getMac(),devicename,smlSsid);
			new Thread(rdt).start();
			connectResult = true;   // 模块已找到，不再提示连接失败
			stopLocalSearching();
			finish();
		} else {
			ConnectDeviceTask cdt = new ConnectDeviceTask(this, mHandler, sncode, module.getMac(), devicename, smlSsid);
			new Thread(cdt).start();
		}
	}

	@Override
	public void onConnectOk() {
		mHandler.removeMessages(STOP_SEARCHING);	
		mHandler.sendEmptyMessage(STOP_SEARCHING);
	}

	@Override
	public void onConnectTimeOut() {
		// Same early stop as onConnectOk, so a SmartLink timeout ends the waiting view at once.
		mHandler.removeMessages(STOP_SEARCHING);
		mHandler.sendEmptyMessage(STOP_SEARCHING);
	}

	@Override
	protected void onConfigResult(ConfigUdpBroadcast.ConfigRetObj obj) {
		CONFIGURING = false;
		long end = System.currentTimeMillis();
		long period = end - start;
        if (obj.errcode == 0) {
            Log.d(TAG, "EasyJoine config succuss! MAC:" + obj.mac + ",use time：" + period + "ms");
            if (connect_device) {
				ReConnectDeviceTask rdt = new ReConnectDeviceTask(this,mHandler,obj.mac,devicename,smlSsid);
				new Thread(rdt).start();
				connectResult = true;
				stopLocalSearching();
				finish();
			} else {
				ConnectDeviceTask cdt = new ConnectDeviceTask(this, mHandler, sncode, obj.mac, devicename,mSsid);
				new Thread(cdt).start();
			}
        } else if (obj.errcode == -1) {
            Log.d(TAG,"EasyJoine config timeout!");
        }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
	/**
	 * Compares only the end of the language code: "zh" gives true and "en" gives false.
	 */
	private boolean isChinese() {
		Locale locale = ConnectDeviceActivity.this.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
