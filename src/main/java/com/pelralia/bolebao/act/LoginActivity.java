/*
 * Login screen that validates the entered phone number and password and stores them in
 * preferences, or reuses stored ones to log in automatically when a network is available. Each
 * network step runs on a background thread and reports back through the shared handler, which
 * drives the chain: login, then score fetch and download sync, then device-list fetch. The parsed
 * device count picks the next screen: one device opens its control page, none opens the add-device
 * page, several open the main page. Two back presses within two seconds exit the process after a
 * short delay.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.db.DBHelper;
import com.pelralia.bolebao.domain.Device;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.engine.GetDeviceListForLoginTask;
import com.pelralia.bolebao.engine.GetScoreTask;
import com.pelralia.bolebao.engine.LoginTask;
import com.pelralia.bolebao.engine.SynchDownDataTask;
import com.pelralia.bolebao.service.MySyncService;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.NetUtil;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message codes below are the msg.what values the background tasks post to the handler; each
 * handled code has one switch case.
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "LoginActivity";  //登录页面
	
	public static final int NET_ERROR = 0x1233;    // 连接出错
	public static final int LOGIN_SUCCESS = 0x1234 ;  // 登陆成功后的通知
	public static final int LOGIN_PASSWORD_ERROR = 0x1237;         // 密码错误的通知
	public static final int LOGIN_USERNAME_ERROR = 0x1236;		   // 账号错误的通知
	public static final int SYNCH_DOWN_SUCCESS = 0x1238; // 同步数据成功后的结果通知
	public static final int  GET_SCORE_SUCCESS= 0x1231 ; // 获取积分页面的通知
	public static final int  GET_SCORE_FAIL= 0x11232 ; // 获取积分页面的通知失败的通知
	public static final int  LOGIN_FAIL= 0x11235 ; // 登录失败
	public static final int XG_RETURN_TOKEN = 0xffff;   //信鸽推送返回的Token
	public static final int GETLIST_SUCCESS = 0X1239;
	private Button btn_login;						// 登录
	private EditText et_longin_phoneNum ;
	private EditText et_login_pwd ;
	
	private TextView bt_sign;   //注册按钮
	private TextView btn_forgetpwd ;  //找回密码
	
	private ProgressDialog loginDialog ;  //登录页面提示

	private PreferenceStorage ps;   //获取配置文件
	
	/**
	 * Read from the launching intent; when true, the stored username is prefilled so only the new
	 * password needs typing.
	 */
	private boolean changePawword = false;  //如果是重置密码 账号为新密码
	private Device device;   //遍历设备集合
	private List<Device> deviceList;
	private String getDevicelist;
	private String mToken;  //推送Token
	public static final int GETLIST_FAIL = 0x1240; // 设备列表失败
	private ProgressDialog loaddateDialog;   //登陆成功 加载数据的提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_userlogin); 
	
		ps=new PreferenceStorage(this);
		initView();
		
		// Without a network the only path is a dialog whose button closes the activity; autoLogin
		// is skipped entirely.
		if(!NetUtil.isNetworkConnected(this)){    //判断手机无网络提示
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getResources().getString(R.string.tip_enable_network));
		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	LoginActivity.this.finish();
			}
			});	
		    Dialog dialog = builder.create();
		    dialog.show();
		}else {
			autoLogin();  //有网络的情况下 进行自动登录
		}
	}
	
	// 自动登录功能，在本地有数据的情况下
	private void autoLogin() {
		PreferenceStorage ps = new PreferenceStorage(this);
		String username = ps.getUsername();
		String password = ps.getPassword();
		
		if(StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
			return;
		}
		et_longin_phoneNum.setText(username);
		doLogin();
	}
	
	// Load the UI elements
	private void initView(){	
		
		deviceList = new ArrayList<Device>();
		Intent intent = getIntent();
		
		et_longin_phoneNum= (EditText) findViewById(R.id.et_longin_phoneNum);
		et_login_pwd= (EditText) findViewById(R.id.et_longin_pwd);
		
		if(intent != null) {
			changePawword = intent.getBooleanExtra("changePassword", false);
			if(changePawword) {
				PreferenceStorage ps = new PreferenceStorage(this);
				et_longin_phoneNum.setText(ps.getUsername());
			}
		}
		
		btn_login = (Button)findViewById(R.id.bt_login);
		btn_login.setOnClickListener(this);
		
		bt_sign=(TextView)findViewById(R.id.bt_login_sign_up);
		bt_sign.setOnClickListener(this);
		
		btn_forgetpwd=(TextView)findViewById(R.id.bt_forget_password);
		btn_forgetpwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_login:
			manualLogin();
			break;
		case R.id.bt_login_sign_up:
			startActivityForResult(new Intent(this,SignupActivity.class), 1000);
			break;
		case R.id.bt_forget_password:
			startActivity(new Intent(this,ForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	//请求登录 手机号非法的验证
	private void manualLogin() {
		Resources res = getResources();
		
		String phoneNum = et_longin_phoneNum.getText().toString().trim();
		String password = et_login_pwd.getText().toString().trim();
		
		if(StringUtil.isEmpty(phoneNum)){
			new BuguDialog(this).hint(res.getString(R.string.tip_no_username));
		}
		else if(!TestUtils.isMobileNum(phoneNum)) {  //验证手机号是否合法
			new BuguDialog(this).hint(res.getString(R.string.tip_invalidusername));
		}
		else if(StringUtil.isEmpty(password)){
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
		}
		else if(password.length() < 6){
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
		}
		else {
			//正式进行登录,并且跳转到主页面
			PreferenceStorage ps = new PreferenceStorage(this);
			ps.setUsername(phoneNum);
			ps.setPassword(password);
			
			doLogin();
		}
	}
	
	//进行登录
	private void doLogin() {
		
		showLoginDialog();
		
		LoginTask loginTask = new LoginTask(this, handler);
		new Thread(loginTask).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread even though every task posts from a worker thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Both dialogs are closed because a network error can arrive from any stage, before or
			// after login succeeds.
			case NET_ERROR:    //网络访问错误处理
				dismissLoginDialog();
				dismissLoaddateDialog();
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(LoginActivity.this, tip_connect_server_fail,Toast.LENGTH_LONG).show();
				break;
			case LOGIN_SUCCESS:  //登录成功的处理
				dismissLoginDialog();   
				try {
					//显示加载数据的提示框
					loaddateDialog();    
				} catch (Exception e) {
				}
				//登录成功后，通去这里进行后续处理！如：
				//1、推送用户的Token到推送平台
				//2、进行数据同步
				//3、然后再进入下一个页面
				GetScoreTask getScoreTask = new GetScoreTask(LoginActivity.this, handler);
				new Thread(getScoreTask).start();
				
				startSynchDownData();
				
        		if (!ps.getUsername().isEmpty()){   //获取用户信息
        			// A stored flag of 1 enables push registration under the username, any other
        			// value unregisters; the push service is started in both cases.
        			if (ps.getmsg() == 1) {  //作为标识
            			XGPushManager.registerPush(LoginActivity.this, ps.getUsername(), new XGIOperateCallback() {   //注册信鸽推送
            				
            				@Override
            				public void onSuccess(Object arg0, int arg1) {
            					System.out.println("arg0:" + arg0.toString());
            					// The token returned by the push platform is kept in preferences
            					// for a later login to upload.
            					ps.setToken(arg0.toString());   //保存信鸽返回的Token，下次登录时上传
            				}

            				@Override
            				public void onFail(Object arg0, int arg1, String arg2) {
            				}
            			});
    				} else {
    					XGPushManager.unregisterPush(LoginActivity.this);   //取消信鸽推送
    				}

                	Context context = getApplicationContext();   //上下文
                	Intent service = new Intent(context, XGPushService.class);   
                	context.startService(service);   //启动信鸽推送服务	

        		}
				break;
			case SYNCH_DOWN_SUCCESS:
				//这边可以在同步数据成功后，进行页面跳转了
				enterMain();
				break;
			case LOGIN_FAIL:    //登录失败的处理
				dismissLoginDialog();
				String tip_login_fail = getResources().getString(R.string.tip_login_fail);
				Toast.makeText(LoginActivity.this, tip_login_fail, Toast.LENGTH_LONG).show();
				break;
			case GETLIST_SUCCESS:
				dismissLoaddateDialog();    //成功就隐藏提示框
				// The task's message object carries the raw JSON string that parsaData reads from
				// this field.
				getDevicelist = (String)msg.obj;   //获取设备列表
				parsaData();   //解析数据
				// The three size checks are mutually exclusive, so exactly one destination is
				// started and the login screen finishes.
				if (deviceList.size()==1) {    //如果集合的（设备）大小为1
					
					Intent intent=new Intent(LoginActivity.this,DeviceControlActivity.class);    //跳转到设备控制页面
					String[] devicenamelist= new String[deviceList.size()];
					String[] devicecodelist = new String[deviceList.size()];
					for(int i=0;i<deviceList.size();i++){
						devicenamelist[i]=deviceList.get(i).getName();
						devicecodelist[i]=deviceList.get(i).getSnmark();
					}
					// Only the index is passed; with a single device it is always 0.
					intent.putExtra("deviceindex", 0);    //跳转携带到索引
					
					startActivity(intent);   //开始跳转
					LoginActivity.this.finish();    //销毁登录的页面
				}
				if (deviceList.size()==0) {    //如果集合为0
					startActivity(new Intent(LoginActivity.this, AddDeciceActivity.class));   //跳转到添加设备页面
					LoginActivity.this.finish();
					
				}
				if (deviceList.size()>1){    //集合大于1 就进入到主页面选择
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					LoginActivity.this.finish();
				}
				break;
			case GETLIST_FAIL:
				dismissLoaddateDialog();
				String tip_get_list = getResources().getString(R.string.tip_loadate_fail);
				Toast.makeText(LoginActivity.this, tip_get_list, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	protected void enterMain() {
		
		GetDeviceListForLoginTask getDeviceListTask = new GetDeviceListForLoginTask(this, handler);   //进入到获取设备列表
		new Thread(getDeviceListTask).start();
	}

	protected void startSynchDownData() {
		

		SynchDownDataTask synchDownDataTask = new SynchDownDataTask(this, handler);   //开始同步数据
		new Thread(synchDownDataTask).start();
	}

	/**
	 * Exceptions are swallowed so a dialog already detached from a closing window cannot crash the
	 * handler.
	 */
	protected void dismissLoginDialog() {
		try {
			if(loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	private void showLoginDialog() {
		try {
			loginDialog = new ProgressDialog(this);
			loginDialog.setMessage(getResources().getString(R.string.tip_login_wait));
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.show();
		} catch (Exception e) {
		}
	}
	
	private void loaddateDialog() {
		try {
			loaddateDialog = new ProgressDialog(this);
			loaddateDialog.setMessage(getResources().getString(R.string.tip_loadate_wait));
			loaddateDialog.setCanceledOnTouchOutside(false);
			loaddateDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void dismissLoaddateDialog() {
		try {
			if(loaddateDialog != null && loaddateDialog.isShowing()) {
				loaddateDialog.dismiss();   //关闭提示框
			}
		} catch (Exception e) {
		}
		
	}
	

	@Override
	protected void onStop() {
		// Only the login dialog is closed here; the data-loading dialog stays until a list result
		// or network error arrives.
		dismissLoginDialog();   //登录时候的提示框
		super.onStop();
	}

	private void exitApp(){
		// Set when this screen was reopened for a new login, in which case the sync service and
		// database opened earlier are shut down before the process ends.
		boolean reLogin = getIntent().getBooleanExtra("reLogin", false);   
		if(reLogin) {
			//关闭Service
			stopService(new Intent(this, MySyncService.class));
			//关闭数据库
			DBHelper.getInstance().closeDB();
		}
		
		// 延迟1.5秒后结束进程
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 1500);
	}
	
	private long mLastPressTime = 0;
	// 连续按下两次的时候，即可退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			long uTime = System.currentTimeMillis();
			if(uTime - mLastPressTime > 2000) {
				Toast.makeText(this, getResources().getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
				mLastPressTime = uTime;
			}else {
				exitApp();
				onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 解析设备列表的数据集
	 */

		private void parsaData(){
			JSONArray jArray;
			if (!StringUtil.isEmpty(getDevicelist)) {
				try {
					JSONObject obj = new JSONObject(getDevicelist);
					jArray = obj.optJSONArray("list");
					deviceList.clear();
					DeviceHolder deviceHolder = DeviceHolder.getInstance();
					List<String> nameList= new ArrayList<String>();
					List<String> codeList= new ArrayList<String>();
					// Missing fields fall back to optString's empty string and optBoolean's false
					// rather than throwing.
					for (int i = 0; jArray != null && i < jArray.length(); i++) {
						JSONObject jo2 = null;
						jo2 = jArray.getJSONObject(i);
						device=new Device();
						device.setSnmark(jo2.optString("sncode"));
						device.setName(jo2.optString("devicename"));
						device.setOnline(jo2.optBoolean("online"));
						device.setFaultCode(jo2.optString("faultCode"));
						device.setWifiName(jo2.optString("wifiname"));
						deviceList.add(device);
						nameList.add(i,jo2.optString("devicename"));
						codeList.add(i,jo2.optString("sncode"));
						
					}
					// The holder keeps its previous name and code lists when no devices are
					// parsed.
					if (nameList.size()!=0) {  //判断nameList的大小只要不等于0，把nameList,与snCodelist设置到devicemanager中
						deviceHolder.setNameList(nameList);
						deviceHolder.setSncodeList(codeList);
					}
					
				} catch (JSONException e) {  
					e.printStackTrace();
				} 
			}
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1000 matches the sign-up launch; result code 100 means registration stored
		// credentials that autoLogin can use.
		if(requestCode == 1000 && resultCode == 100) {
			autoLogin();
		}
	}
}
