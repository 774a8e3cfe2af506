/*
 * Shows the status screen for one water purifier and lets the user switch devices, share or buy
 * filters. onCreate picks the device from the shared DeviceHolder lists using the "deviceindex"
 * extra. getdeviceTask then starts background loads for the device details and the average TDS,
 * and the details result in turn starts the filter load. Every task posts its result to one
 * main-thread Handler, which parses the JSON and updates the gauge, the alarm icon and the filter
 * list. Fields such as sncode, tds, mintds, average and the isGetFilter/isGetTDS flags are shared
 * between that handler and the click paths, and those click paths show a "loading" toast instead
 * of a dialog until the matching flag is set.
 */
package com.pelralia.bolebao.act;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.adapter.GroupAdapter;
import com.pelralia.bolebao.adapter.ProgressAdapter;
import com.pelralia.bolebao.db.XGMessageDao;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.domain.MyProgress;
import com.pelralia.bolebao.engine.DevicedetailsTask;
import com.pelralia.bolebao.engine.GetDeviceFiltersTask;
import com.pelralia.bolebao.engine.GetDeviceTDSTask;
import com.pelralia.bolebao.engine.GetOKshareTask;
import com.pelralia.bolebao.engine.GetScoreindeviceControlTask;
import com.pelralia.bolebao.engine.GetSharestateTask;
import com.pelralia.bolebao.engine.GetSynLogininDeviceControlTask;
import com.pelralia.bolebao.fragment.MenuLeftFragment;
import com.pelralia.bolebao.storage.FileStorage;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.AlarmUtil;
import com.pelralia.bolebao.utils.DensityUtils;
import com.pelralia.bolebao.view.CountView;
import com.pelralia.bolebao.view.CustomProgressBar;
import com.pelralia.bolebao.view.DrawText4BigCircle;
import com.pelralia.bolebao.view.DrawText4SmallCirle;
import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, the gauge circles and the status icons, and
 * dispatches on the view id in onClick.
 */
public class DeviceControlActivity extends SlidingFragmentActivity implements
		OnClickListener {
	private static final String TAG = "DeviceControlActivity";
	private Dialog dialog;
	private ListView con_pro;
	private ProgressAdapter pro;
	private List<MyProgress> myProgressesList;
	private ImageView iv_device_water;
	private DrawText4SmallCirle iv_switch;
	private ImageView iv_device_nowife;
	private ImageView iv_device_online;
	private DrawText4BigCircle drawText;
	private ImageView iv_device_sliding_user,iv_device_menu;
	private CountView tv_con_tds;
	private TextView tv_device_name;
	/**
	 * Taken from the device JSON; it decides whether the online icon or the not-connected icon is
	 * visible.
	 */
	private boolean online;
	private WindowManager wm;
	protected SlidingMenu slidingMenu;
	private PreferenceStorage ps;
	/**
	 * Message codes that the background tasks post to handler; the GETLIST pair carries the
	 * device-details result.
	 */
	public static final int GETLIST_SUCCESS = 0X1002;
	public static final int GETLIST_FAIL = 0X1003;
	public static final int NET_ERROR = 0X1001;
	/**
	 * sncode is the serial of the device now shown, devicedetails holds the raw details JSON, and
	 * alarmf is the fault text shown by tapping the fault icon.
	 */
	private String sncode, devicename, devicedetails, alarmf;
	private MyProgress myProgress;
	/**
	 * Parallel lists from DeviceHolder: the same index gives a device's display name and its
	 * serial.
	 */
	private List<String> devicenamelists, devicecodelists;
	private PopupWindow popupWindow;
	private ProgressDialog asyndialog;
	private Resources res;
	private ImageView longpont;
	/**
	 * True while the big gauge shows drinking-water TDS (mintds) and the small circle shows
	 * raw-water TDS (tds); controlPonter flips it.
	 */
	private boolean change = true;
	/**
	 * tds comes from "waterTDS" and mintds from "drinkwaterTDS". index remembers which filter row
	 * started a shop login, so the later sync result can find that row's store URL.
	 */
	private int tds, mintds ,index;
	private String falutCode,shareImagename;
	private ImageView iv_devicecon_point;
	private Dialog ringhtdialog;
	/**
	 * Average TDS from GETTDS_SUCCESS, rounded to one decimal by parsetds.
	 */
	private float average;
	public static final int GETFILERS_SUCCESS = 0X2007;
	public static final int GETFILTERS_FAIL = 0X2008;
	public static final int GETTDS_SUCCESS = 0X2005;
	public static final int GETTDS_FAIL = 0X2006;
	/** 综合分享 */
	public static final int OKSHARE = 0x000B;
	public static final int OKSHARE_RESULT_FAIL = 0x10000;
	public static final int OKSHARE_RESULT_SUCCESS = 0x9999;
	public static final int SEARCHSCORE = 0x1005;
	public static final int SEARCHSCORE_FAIL = 0x1006;
	public static final int SYNLOGSUCCES = 1001;
	public static final int SYNLOGFAIL = 1002;
	public static final int SHARESTATE = 0x1007;
	public static final int SHARESTATE_FAIL = 0x1008;
	XGMessageDao xgMessageDao;
	private String sharewords="";
	/**
	 * isGetFilter becomes true once the full filter list has arrived. isSyn is false only while a
	 * shop login sync is pending, and that lets the failure paths open the store page once.
	 */
	private boolean isGetFilter,isSyn=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_control);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ps = new PreferenceStorage(DeviceControlActivity.this);
		res = getResources();
		Intent intent = getIntent();
		devicenamelists = DeviceHolder.getInstance().getNameList();
		devicecodelists = DeviceHolder.getInstance().getSncodeList();
		// With an empty device list nothing below runs: no views are bound, no tasks start and no
		// menu is attached.
		if(devicecodelists.size()!=0){
			// Falls back to 0 when no extra is given; the index must be within both DeviceHolder
			// lists.
			int index = intent.getIntExtra("deviceindex", 0);
			sncode = devicecodelists.get(index);
			devicename = devicenamelists.get(index);
			myProgressesList = new ArrayList<MyProgress>();
			// Results come back through the main-thread handler, so they are processed only after
			// this method has bound the views in initview.
			getdeviceTask(sncode);
			GetSharestateTask sharestateTask = new GetSharestateTask(
					DeviceControlActivity.this, handler);
			new Thread(sharestateTask).start();
			initview();
			tv_device_name.setText(devicename);
			initSlidingFragment();
		}
	}

	/**
	 * Set when the TDS average arrives and cleared on a device switch; the ranking dialog checks
	 * it first.
	 */
	private boolean isGetTDS;
	/**
	 * The task posts GETTDS_SUCCESS with a Double average for the current sncode.
	 */
	private void getTds() {
		GetDeviceTDSTask tdsTask = new GetDeviceTDSTask(
				DeviceControlActivity.this, handler, sncode);
		new Thread(tdsTask).start();
	}

	/**
	 * The task posts GETFILERS_SUCCESS with the filter JSON. parsadata calls this, so filter
	 * details always follow a details load.
	 */
	private void getfilters() {
		GetDeviceFiltersTask filtersTask = new GetDeviceFiltersTask(
				DeviceControlActivity.this, handler, sncode);
		new Thread(filtersTask).start();
	}

	@Override
	protected void onResume() {
		// Shows the unread dot when at least one message is unread. The null check covers the case
		// where onCreate skipped initview because no devices exist.
		xgMessageDao = new XGMessageDao();
		if (iv_devicecon_point != null) {
			if (xgMessageDao.getUnreadCount() >= 1) {
				iv_devicecon_point.setVisibility(View.VISIBLE);
			} else {
				iv_devicecon_point.setVisibility(View.INVISIBLE);
			}
		}
		super.onResume();
	}

	private void parsadata() {
		// Expects {"device": ...}. optString returns the nested object's text, so "device" may be
		// either an object or a JSON string.
		if (!StringUtil.isEmpty(devicedetails)) {
			Log.i(TAG, "--" + devicedetails);
			try {
				JSONObject root0 = new JSONObject(devicedetails);
				String jString = root0.optString("device");
				JSONObject root = new JSONObject(jString);
				online = root.optBoolean("online");
				if (online) {
					iv_device_online.setVisibility(View.VISIBLE);
					iv_device_nowife.setVisibility(View.INVISIBLE);
				} else {
					iv_device_online.setVisibility(View.INVISIBLE);
					iv_device_nowife.setVisibility(View.VISIBLE);
				}
				tds=root.optInt("waterTDS");
				iv_switch.setScale(tds+"");
				mintds = root.optInt("drinkwaterTDS");
				tv_con_tds.setText(mintds + "");
				// Gauge mapping: 0.4° per unit up to 400 (400 gives 160°), then 0.2° per unit
				// beyond that. For example, mintds 500 gives 160+20=180°. From and to are equal
				// here, so the pointer is placed at that angle rather than swept.
				if (mintds <= 400) {
					setAnimation((float)(0.4*mintds), (float)(0.4*mintds), 3000);
				} else {
					setAnimation((float)(160+(0.2*(mintds-400))), (float)(160+0.2*(mintds-400)),3000);
				}
				settextColor(mintds, tv_con_tds);
				// A literal "null" string is treated the same as an empty code.
				falutCode = root.optString("faultCode");
				if (!StringUtil.isEmpty(falutCode)&&!falutCode.equals("null")) {
					iv_device_water.setVisibility(View.VISIBLE);
					// AlarmUtil turns the code into a list of alarm numbers; alarmFalut keeps the
					// highest one and sets the icon and text.
					List<Integer> alarmlist = AlarmUtil.getAlarm(falutCode);
					alarmf = alarmFalut(alarmlist);
				} else {
					iv_device_water.setVisibility(View.INVISIBLE);
				}
				online = root.optBoolean("online");
				devicename = root.optString("devicename");
				tv_device_name.setText(devicename);
				JSONArray array = root.optJSONArray("filterlist");
				// The adapter is notified after clearing so it never reads the emptied list with
				// stale counts before the rebuild.
				myProgressesList.clear();
				if (pro != null) {
					pro.notifyDataSetChanged();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					myProgress = new MyProgress();
					myProgress.setAllname(jo.optString("name"));
					myProgress.setName(jo.optString("shortname"));
					int life = jo.optInt("life");
					myProgress.setScaluevalue(life);
					myProgressesList.add(myProgress);
				}
				// A new adapter is built on the same list object, which parsefilter later refills
				// in place.
				pro = new ProgressAdapter(DeviceControlActivity.this,
						myProgressesList);
				con_pro = (ListView) findViewById(R.id.con_progress);
				con_pro.setAdapter(pro);
				// Days left, notes and store URLs only come from this second request. Until it
				// arrives, isGetFilter stays false and row taps only show a toast.
				getfilters();
				// Registers the row-tap listener again after every details load, replacing the
				// previous one.
				customProgressbarCliclik();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the rows of myProgressesList with fuller records from {"filter":[...]}. The adapter
	 * created in parsadata shows them through notifyDataSetChanged.
	 */
	protected void parsefilter(String filterList) {
		try {
			JSONObject jso = new JSONObject(filterList);
			JSONArray ja = jso.optJSONArray("filter");
			// The list is cleared only when both the list and the adapter exist.
			if (myProgressesList != null && pro != null) {
				pro.notifyDataSetChanged();
				myProgressesList.clear();
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				MyProgress filter = new MyProgress();
				filter.setAllname(jo.optString("name"));
				filter.setName(jo.optString("shortname"));
				// daylife is the number of days shown as remaining in the row dialog; life is the
				// percentage drawn on the bar.
				filter.setDaylife(jo.optInt("daylife"));
				filter.setScaluevalue(jo.optInt("life"));
				filter.setNote(jo.optString("note"));
				filter.setStoreurl(jo.optString("url"));
				filter.setNoteEN(jo.optString("noteEN"));
				filter.setNameEn(jo.optString("nameEN"));
				myProgressesList.add(filter);
			}
			pro.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void parsetds(double tdsaverage) {
		// new BigDecimal(double) uses the exact binary value, then HALF_UP to one place; for
		// example, 12.37 becomes 12.4 and 12.34 becomes 12.3.
		BigDecimal b = new BigDecimal(tdsaverage);
		average = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Uses only the highest alarm number. Codes 9 to 11 share one icon. Any unlisted number leaves
	 * the text empty and the icon unchanged. An empty list makes Collections.max throw
	 * NoSuchElementException.
	 */
	private String alarmFalut(List<Integer> alarmlist) {
		String alarm = "";
		int max = Collections.max(alarmlist);
		switch (max) {
		case 0:
			alarm = res.getString(R.string.filter_life_alarm);
			iv_device_water.setBackgroundResource(R.drawable.lvxinshouming);
			break;
		case 1:
			alarm = res.getString(R.string.out_of_water_alarm);
			iv_device_water.setBackgroundResource(R.drawable.qieshui);
			break;
		case 2:
			alarm = res.getString(R.string.over_time_alarm);
			iv_device_water.setBackgroundResource(R.drawable.chaoshi);
			break;
		case 9:
			alarm = res.getString(R.string.ufchongxifa_alarm);
			iv_device_water.setBackgroundResource(R.drawable.zuhefa);
			break;

		case 10:
			alarm = res.getString(R.string.zilaishui_alarm);
			iv_device_water.setBackgroundResource(R.drawable.zuhefa);
			break;
		case 11:
			alarm = res.getString(R.string.nongshui_alarm);
			iv_device_water.setBackgroundResource(R.drawable.zuhefa);
			break;
		case 12:
			alarm = res.getString(R.string.loushui_alarm);
			iv_device_water.setBackgroundResource(R.drawable.loushui);
			break;

		default:
			break;
		}
		return alarm;
	}

	private void initSlidingFragment() {
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The menu is the screen width minus 70 dp converted to pixels, so a strip of the main
		// content stays visible. For example, if 70 dp is 210 px on a 1080 px screen, the menu is
		// 870 px wide.
		slidingMenu.setBehindWidth(wm.getDefaultDisplay().getWidth()
				- DensityUtils.dp2px(this, 70));
		setBehindContentView(R.layout.leftmenuframe);
		MenuLeftFragment menuLeftFragment = new MenuLeftFragment();
		// The left menu content is a MenuLeftFragment placed into the behind view's frame.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_menu_frame, menuLeftFragment).commit();
	}

	/**
	 * 获取设备详情
	 * 
	 * @param sncode
	 */
	public void getdeviceTask(String sncode) {
		// The progress dialog is dismissed by GETLIST_SUCCESS, GETLIST_FAIL or NET_ERROR. Details
		// and TDS then load in parallel on separate threads, in no fixed order of arrival.
		showAsyncDialog();
		DevicedetailsTask devicedetailsTask = new DevicedetailsTask(
			    DeviceControlActivity.this, handler, sncode);
		new Thread(devicedetailsTask).start();
		getTds();
	}

	/**
	 * 初始化视图
	 */
	private void initview() {

		// This runs from onCreate and again after each device switch, rebinding the same views and
		// listeners each time.
		iv_device_water = (ImageView) findViewById(R.id.iv_device_water);
		longpont = (ImageView) findViewById(R.id.iv_long_ponint);
		iv_devicecon_point = (ImageView) findViewById(R.id.iv_devicecon_point);
		iv_switch = (DrawText4SmallCirle) findViewById(R.id.iv_device_switch);
		// Resets the small circle to raw-water mode, which matches change being true.
		iv_switch.setFlag(true);
		iv_switch.setOnClickListener(this);
		drawText = (DrawText4BigCircle) findViewById(R.id.iv_device_text);
		drawText.setOnClickListener(this);
		iv_device_sliding_user = (ImageView) findViewById(R.id.iv_device_sliding_user);
		iv_device_sliding_user.setOnClickListener(this);
		iv_device_menu = (ImageView) findViewById(R.id.iv_device_menu);
		iv_device_menu.setOnClickListener(this);
		tv_con_tds = (CountView) findViewById(R.id.tv_con_tds);
		iv_device_nowife = (ImageView) findViewById(R.id.iv_device_nowife);
		iv_device_online = (ImageView) findViewById(R.id.iv_device_wife);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		RelativeLayout rl_device_devicename = (RelativeLayout) findViewById(R.id.rl_device_devicename);
		rl_device_devicename.setOnClickListener(this);
		iv_device_nowife.setOnClickListener(this);
		iv_device_water.setOnClickListener(this);
	}

	/**
	 * 自定义的进度条点击事件
	 */
	public void customProgressbarCliclik() {
		con_pro.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A new dialog is built on each tap. Its views are filled even when it is not
				// shown because filters are still loading.
				dialog = new Dialog(DeviceControlActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View dView = LayoutInflater
						.from(DeviceControlActivity.this).inflate(
								R.layout.pro_dailog, null);
				dialog.setContentView(dView);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				if(isGetFilter){
					dialog.show();
				}else{
					Toast.makeText(DeviceControlActivity.this,res.getString(R.string.data_loding),Toast.LENGTH_LONG).show();
				}
				System.out.println("----------------" + position);
				TextView allname = (TextView) dView.findViewById(R.id.pro_title);
				TextView tv_pro_canuse = (TextView) dView
						.findViewById(R.id.tv_pro_canuse);
				TextView tv_pro_per = (TextView) dView.findViewById(R.id.tv_pro_per);
				TextView tv_pro_tips = (TextView) dView.findViewById(R.id.tv_pro_tips);
				TextView tv_pro_sncode = (TextView) dView
						.findViewById(R.id.tv_pro_sncode);
				TextView tv_goshopping = (TextView) dView
						.findViewById(R.id.tv_goshopping);
				TextView tv_changge_filter = (TextView) dView
								.findViewById(R.id.tv_changge_filter);
				CustomProgressBar customProgressBar = (CustomProgressBar) dView
						.findViewById(R.id.pro_custom);
				// Chinese locales show the Chinese name plus a tip prefix and note; other locales
				// show the English name and note with no prefix.
				if (isChinese()) {
					allname.setText(myProgressesList.get(position)
							.getAllname());
					tv_pro_tips.setText(res.getString(R.string.tip_notes)
							+ myProgressesList.get(position).getNote());
				} else {
					allname.setText(myProgressesList.get(position)
							.getNameEn());
					tv_pro_tips.setText(myProgressesList.get(position)
							.getNoteEN());
				}
				tv_pro_sncode.setText(res.getString(R.string.adddevice_sn)
						+ ":" + sncode);
				// A day count is shown only when daylife is non-zero and life is not 100%;
				// otherwise the number is left blank.
				if (myProgressesList.get(position).getDaylife() != 0
						&& myProgressesList.get(position).getScaluevalue() != 100) {
					tv_pro_canuse.setText(res.getString(R.string.can_be_use)
							+ myProgressesList.get(position).getDaylife()
							+ res.getString(R.string.day));
				} else {
					tv_pro_canuse.setText(res.getString(R.string.can_be_use)
							+ " " + res.getString(R.string.day));
				}
				tv_pro_per.setText(myProgressesList.get(position)
						.getScaluevalue() + "%");
				customProgressBar.setValue(myProgressesList.get(position)
						.getScaluevalue());
				tv_goshopping.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks a shop sync as pending. SYNLOGSUCCES, SYNLOGFAIL or NET_ERROR then
						// opens the store page for the row saved in index.
						isSyn=false;
						GetSynLogininDeviceControlTask synLoginin = new GetSynLogininDeviceControlTask(
								DeviceControlActivity.this, handler);
						new Thread(synLoginin).start();
						index=position;
						dialog.dismiss();
					}
				});
				tv_changge_filter
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opening the filter-change screen leaves this activity on the
								// back stack.
								startActivity(new Intent(
										DeviceControlActivity.this,
										ChangeFilterActivity.class));
								dialog.dismiss();
							}
						});
			}
		});
	}

	/**
	 * Created on the main thread, so every task result and the gauge toggles (what 0 and 1 from
	 * controlPonter) are handled there. Codes with no case here, such as the *_FAIL codes other
	 * than GETLIST_FAIL, are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETLIST_SUCCESS:
				dismissAsyncDialog();
				devicedetails = (String) msg.obj;
				parsadata();
				break;
			case GETLIST_FAIL:
				dismissAsyncDialog();
				String tip_set_password_fail = res
						.getString(R.string.tip_set_password_fail);
				// The toast shows the message text the task sent in msg.obj, replacing the
				// resource string.
				tip_set_password_fail = (String) msg.obj;
				Toast.makeText(DeviceControlActivity.this,
						tip_set_password_fail, Toast.LENGTH_LONG).show();
				break;
			case NET_ERROR:
				dismissAsyncDialog();
				// If the network fails during a pending shop sync, the store page still opens in
				// "notsyn" mode without a login script.
				if(!isSyn){
					isSyn=true;
					Intent intent = new Intent(DeviceControlActivity.this,WebViewActivity.class);
					intent.putExtra("notsyn", 3);
					intent.putExtra("notsynbuy", myProgressesList.get(index).getStoreurl());
					startActivity(intent);
				}
				String tip_connect_server_fail = getResources().getString(
						R.string.tip_connect_server_fail);
				Toast.makeText(DeviceControlActivity.this,
						tip_connect_server_fail, Toast.LENGTH_LONG).show();
				break;
			case DeviceControlActivity.GETFILERS_SUCCESS:
				isGetFilter=true;
				String filtermsg = (String) msg.obj;
				parsefilter(filtermsg);
				break;
			case GETTDS_SUCCESS:
				isGetTDS=true;
				// The TDS task must post a Double, or this cast fails.
				double tdsaverage = (Double) msg.obj;
				parsetds(tdsaverage);
				break;
			case SHARESTATE:
				// Expects {"share":{"sharewords":...}}. The words are kept for
				// ShareContentCustomizeDemo to use as the share text.
				String share = (String) msg.obj;
				if (!StringUtil.isEmpty(share)) {

					try {
						JSONObject joObject = new JSONObject(share);
						JSONObject jshare = joObject.optJSONObject("share");
						sharewords=jshare.optString("sharewords");
						Log.e(TAG,"------sharewords-----"+sharewords);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case SEARCHSCORE:
				String jo = (String) msg.obj;
				if (!StringUtil.isEmpty(jo)) {
					try {
						JSONObject joObject = new JSONObject(jo);
						int score = joObject.optInt("score");
						Log.e(TAG, "-----score------" + score);
						// Stores the user's score in preferences; this result follows the score
						// request started on OKSHARE_RESULT_SUCCESS.
						ps.setUserScore(score);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			case OKSHARE_RESULT_SUCCESS:
				GetScoreindeviceControlTask scoreTask = new GetScoreindeviceControlTask(
						DeviceControlActivity.this, handler);
				new Thread(scoreTask).start();
				break;
			// showShare sends this as soon as the share menu opens, not after a platform confirms
			// the share.
			case OKSHARE:
				Log.i(TAG, "分享成功");
				GetOKshareTask oKshareTask = new GetOKshareTask(
						DeviceControlActivity.this, handler);
				new Thread(oKshareTask).start();
				break;
			case SYNLOGSUCCES:
				// Clears the pending flag, so a later NET_ERROR or SYNLOGFAIL does not open a
				// second store page.
				isSyn=true;
				String js = (String) msg.obj;
				 String jscript=null;
				if (!StringUtil.isEmpty(js)) {
					try {
						JSONObject root = new JSONObject(js);
						 jscript = root.optString("js");
						
					if(isSyn){
					Intent intent = new Intent(DeviceControlActivity.this,WebViewActivity.class);
					intent.putExtra("buy", myProgressesList.get(index).getStoreurl());
					intent.putExtra("jsppbuy", jscript);
					// "ppbuy" mode gives WebViewActivity the store URL plus the login script from
					// the "js" field.
					intent.putExtra("ppbuy", 2);
					startActivity(intent);
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case SYNLOGFAIL:
					// A failed sync falls back to the store page without the script, but only
					// while a sync is pending.
					if(!isSyn){
					isSyn=true;
					Intent intent = new Intent(DeviceControlActivity.this,WebViewActivity.class);
					intent.putExtra("notsyn", 3);
					intent.putExtra("notsynbuy", myProgressesList.get(index).getStoreurl());
					startActivity(intent);
					}
				break;
			// Switches the display to raw-water TDS. The pointer sweeps from the drinking angle to
			// the raw angle and the counter counts from mintds to tds. For example, mintds 50 and
			// tds 300 sweep from 20° to 120° before the 40° offset.
			case 0:
				longpont.clearAnimation();
				// A raw value below the drinking value produces a warning toast, and the number is
				// set without animation.
				if (tds < mintds) {
					Toast.makeText(DeviceControlActivity.this,
							res.getString(R.string.tip_warminfo),
							Toast.LENGTH_LONG).show();
					tv_con_tds.setText(tds+"");
				} else {
					if (tds < 400) {
						setAnimation((float)(mintds*0.4), (float)(tds*0.4),3000);
					} else if (tds >=400&& mintds<=400) {
						setAnimation((float)(0.4*mintds), (float)(160+(0.2*(tds-400))), 3000);
					} 
					else if(tds>400&&mintds>400)
					{
						setAnimation((float)(160+(0.2*(mintds-400))), (float)(160+0.2*(tds-400)),3000);
					}
					tv_con_tds.showNumberWithAnimation(mintds, tds);
				}
				settextColor(tds, tv_con_tds);
				break;
			// Reverses case 0: the pointer sweeps back from the raw angle to the drinking angle
			// and the counter counts down from tds to mintds.
			case 1:
				longpont.clearAnimation();
				if (tds < mintds) {
					Toast.makeText(DeviceControlActivity.this,
							res.getString(R.string.tip_warminfo),
							Toast.LENGTH_LONG).show();
					tv_con_tds.setText(mintds+"");
				} else {
					if (tds < 400) {
						setAnimation((float)(0.4*tds), (float)(0.4*mintds),
								3000);
					} else if (tds >=400&& mintds<=400) {
						setAnimation((float)(160+(0.2*(tds-400))), (float)(0.4*mintds),
								3000);
					} else if(tds>400&&mintds>400)
					{
						setAnimation((float)(160+(0.2*(tds-400))), (float)(160+0.2*(mintds-400)),
								3000);
					}
					tv_con_tds.showNumberWithAnimation(tds, mintds);
				}
				// Colours the text by the value now shown: mintds here, and tds in case 0.
				settextColor(mintds, tv_con_tds);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击侧边栏
		case R.id.iv_device_sliding_user:
			slidingMenu.toggle();
			break;
		// 点击设备名称跳出下拉列表
		case R.id.rl_device_devicename:
			showpop(v);
			break;
		case R.id.iv_device_menu:
			RightDialogListener listener = new RightDialogListener();
			showrightDialog(listener);
			break;
		// 跳转到连接设备页面.
		case R.id.iv_device_nowife:
			Intent intent = new Intent(this, ConnectDeviceActivity.class);
			intent.putExtra("connect_device", true);
			startActivity(intent);
			break;
		// 显示故障提示
		case R.id.iv_device_water:
		      // alarmf is set only when a fault code was parsed, and the icon is visible only in
		      // that case.
		      Toast.makeText(DeviceControlActivity.this, alarmf,
		  Toast.LENGTH_LONG).show();
			break;
		// 点击进行分享和排行榜选择
		case R.id.iv_device_text:
			showRakingdialog();
			break;
		case R.id.iv_device_switch:
			// Toggles which TDS value the gauge shows.
			controlPonter();
		default:
			break;
		}
	}
	
	private void showrightDialog(RightDialogListener listener) {
		// Kept in a field so RightDialogListener can dismiss it; a new dialog is built on every
		// menu tap.
		ringhtdialog = new Dialog(this,R.style.dialog1);
		View view = View.inflate(this, R.layout.dialog_rightmenu, null);
		ringhtdialog.setContentView(view);
		RelativeLayout rl_delist = (RelativeLayout) view.findViewById(R.id.rl_delist);
		rl_delist.setOnClickListener(listener);
		RelativeLayout rl_pic = (RelativeLayout) view.findViewById(R.id.rl_pic);
		rl_pic.setOnClickListener(listener);
		RelativeLayout rl_share_water_quality = (RelativeLayout) view.findViewById(R.id.rl_share_water_quality);
		rl_share_water_quality.setOnClickListener(listener);
		ringhtdialog.show();
	}
	
	class RightDialogListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.rl_delist:
				// Returns to the device list and finishes this screen instead of leaving it on the
				// stack.
				Intent intent = new Intent(DeviceControlActivity.this, MainActivity.class);
				startActivity(intent);
				ringhtdialog.dismiss();
				finish();
				break;
			case R.id.rl_pic:
				Intent intent3 = new Intent(DeviceControlActivity.this, ChartActivity.class);
				// The chart screen receives the serial, the rounded average and both current TDS
				// values.
				intent3.putExtra("sncode", sncode);
				intent3.putExtra("average", average);
				intent3.putExtra("drinktds", mintds);
				intent3.putExtra("runningtds", tds);
				startActivity(intent3);
				ringhtdialog.dismiss();
				break;
			case R.id.rl_share_water_quality:
				ringhtdialog.dismiss();
				// The screenshot file name is stored before sharing because the share callback
				// reads shareImagename.
				shareImagename = getIcon();
				showShare();
				break;
			}
		}
		
	}
	/**
	 * 显示对话框，分享和排行榜的对话框
	 */
	private void showRakingdialog() {
		// Opens only after the TDS average has loaded, since the dialog shows average.
		if(isGetTDS){
			AlertDialog.Builder builder = new Builder(this);
		View view = View.inflate(this, R.layout.pro_dialog_ranking, null);
		TextView tv_drinktds = (TextView) view.findViewById(R.id.tv_drinktds);
		tv_drinktds.setText(mintds + "");
		TextView tv_averagetds = (TextView) view
				.findViewById(R.id.tv_averagetds);
		tv_averagetds.setText(average + "");
		TextView tv_tdsresult = (TextView) view.findViewById(R.id.tv_tdsresult);
		// A drinking TDS above 100 gets the bad result text; 100 or less gets the good one.
		if (mintds > 100) {
			tv_tdsresult.setText(res.getString(R.string.tds_result_bad));
		} else {
			tv_tdsresult.setText(res.getString(R.string.tds_result_good));
		}
		builder.setView(view);
		final Dialog rankingdialog = builder.create();
		rankingdialog.show();
		TextView tv_abouttds = (TextView) view.findViewById(R.id.tv_abouttds);
		tv_abouttds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rankingdialog.dismiss();
				AlertDialog.Builder tdsbuilder = new Builder(
						DeviceControlActivity.this);
				View tdsview = View.inflate(DeviceControlActivity.this,
						R.layout.pro_dialog_tds, null);
				tdsbuilder.setView(tdsview);
				WebView tdswv = (WebView) tdsview.findViewById(R.id.tds_wv);
				// The explanation page is a bundled asset, chosen by locale.
				if(isChinese()){
					tdswv.loadUrl("file:///android_asset/abouttds.html");
				}else{
					tdswv.loadUrl("file:///android_asset/tds_en.htm");
				}
				tdsbuilder.show();
			}
		});
		TextView tv_onekeyshare = (TextView) view
				.findViewById(R.id.tv_onekeyshare);
		tv_onekeyshare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rankingdialog.dismiss();
				shareImagename = getIcon();
				showShare();
			}
		});
		}else{
			Toast.makeText(DeviceControlActivity.this, res.getString(R.string.data_loding), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 设置指针的转动动画
	 */
	private void setAnimation(float fromdegree, float todegree, long duration) {

		// A fixed 40° offset is added to both angles, so a TDS of zero sits at 40°. The
		// two-argument constructor rotates about the view's top-left corner.
		RotateAnimation rotate = new RotateAnimation(40 + fromdegree,
				40 + todegree);
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setDuration(duration);
		// fillAfter keeps the pointer at the end angle. Each new call replaces the previous
		// animation on longpont.
		rotate.setFillAfter(true);
		longpont.startAnimation(rotate);
	}

	private void controlPonter() {
		if (change) {
			// The switch is disabled for the 3-second sweep so taps cannot stack animations; the
			// background thread below re-enables it.
			iv_switch.setClickable(false);
			change = false;
			Log.e(TAG, change + "");
			drawText.setFlag(true);
			iv_switch.setFlag(false);
			iv_switch.setScale(mintds+"");
			handler.sendEmptyMessage(0);
		} else {
			iv_switch.setClickable(false);
			change = true;
			drawText.setFlag(false);
			iv_switch.setFlag(true);
			iv_switch.setScale(tds+"");
			Log.e(TAG, change + "");
			handler.sendEmptyMessage(1);
		}
		// 动画结束后恢复可点击
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					// Views may only be touched on the UI thread, so re-enabling is posted to the
					// view.
					iv_switch.post(new Runnable() {

						@Override
						public void run() {
							iv_switch.setClickable(true);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 显示异步对话框
	 */
	private void showAsyncDialog() {
		// Dismisses any earlier dialog first, so repeated loads after device switches do not stack
		// progress dialogs.
		dismissAsyncDialog();
		asyndialog = new ProgressDialog(this);
		asyndialog.setMessage(getResources().getString(R.string.tip_signup_wait));
		asyndialog.setCanceledOnTouchOutside(false);
		asyndialog.show();
	}

	/**
	 * 取消异步对话框
	 */
	protected void dismissAsyncDialog() {
		// Exceptions from dismissing are swallowed, for example when the window is already gone.
		try {
			if (asyndialog != null && asyndialog.isShowing()) {
				asyndialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to MainActivity and finishes, instead of returning to whatever screen
		// came before.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(DeviceControlActivity.this,
					MainActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置字体的颜色
	 * 
	 * @param color
	 * @param textcolor
	 */
	public void settextColor(int color, TextView textcolor) {
		// Five bands: 0–49, 50–149, 150–249 and 250–499, with everything else (500 or more, or
		// negative) in the last colour. For example, 120 falls in the second band.
		if (color >= 0 && color < 50) {
			textcolor.setTextColor(Color.parseColor("#0ab1ff"));
		} else if (color >= 50 && color < 150) {
			textcolor.setTextColor(Color.parseColor("#28c7bd"));
		} else if (color >= 150 && color < 250) {
			textcolor.setTextColor(Color.parseColor("#28c76f"));
		} else if (color >= 250 && color < 500) {
			textcolor.setTextColor(Color.parseColor("#f6b10c"));
		} else {
			textcolor.setTextColor(Color.parseColor("#e33800"));
		}
	}

	/**
	 * 生成屏幕截图图片
	 * 
	 * @return
	 */
	private String getIcon() {

		// Captures the whole window through the decor view's drawing cache.
		View decorView = getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		Bitmap b1 = decorView.getDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height, which is cropped off the capture.
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The crop uses the display size minus the status bar, starting just below it.
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		decorView.destroyDrawingCache();

		FileOutputStream outStream = null;
		File fileDir = new FileStorage().getIconDir();
		// A fixed name is used, so each share overwrites the previous screenshot. Only the name is
		// returned, and the share callback rebuilds the path from the icon directory.
		String imageName = "bolebaoshareimagenamehappylife.png";
		File file = new File(fileDir, imageName);
		
		try {
			if (b != null) {
				System.out.println("bitmap got!");
			}
			outStream = new FileOutputStream(file);
			// The PNG format ignores the quality argument.
			b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			System.out.println("file" + imageName + "outputdone.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.safeClose(outStream);
		}
		return imageName;
	}

	/** 综合分享 */
	private void showShare() {
		// The SDK is initialised on every share before the one-key share menu is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Per-platform text and image come from ShareContentCustomizeDemo, which reads sharewords
		// and shareImagename.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.setCallback(afterFenXiangListener);
		oks.show(DeviceControlActivity.this);
		// Starts the share-reward request chain right away, whatever the user then picks in the
		// menu.
		handler.sendEmptyMessage(OKSHARE);
	}

	/**
	 * All three callbacks are empty, so the platform's share result has no effect here.
	 */
	private PlatformActionListener afterFenXiangListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	};


	/**
	 * 构造一个popopupNindow实现控制多个净水器
	 * 
	 * @param parent
	 * @return void
	 */
	public void showpop(View parent) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = layoutInflater.inflate(R.layout.group_list, null);

		ListView lv_group = (ListView) popView
				.findViewById(R.id.lvGroup);
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < devicenamelists.size(); i++) {
			groups.add(devicenamelists.get(i));
		}
		GroupAdapter groupAdapter = new GroupAdapter(
				DeviceControlActivity.this, groups);
		lv_group.setAdapter(groupAdapter);

		// The popup is 120 by 130 dp and drops 18 dp to the left of the name row. A background
		// drawable is set along with setOutsideTouchable(true) so outside taps can close it.
		popupWindow = new PopupWindow(popView,
				DensityUtils.dp2px(this, 120),
				DensityUtils.dp2px(this, 130));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow
				.showAsDropDown(parent, DensityUtils.dp2px(this, -18), 0);
		lv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching devices resets the load flags and the gauge mode, then reloads. The
				// header name is updated from the details response, not from this list.
				sncode = devicecodelists.get(position);
				isGetFilter = false;
				isGetTDS = false;
				change = true;
				getdeviceTask(sncode);
				drawText.setFlag(false);
				iv_switch.setFlag(true);
				initview();
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
	}

	private boolean isChinese() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Checks the language code, such as "zh", rather than the country.
		return language.endsWith("zh");
	}
	
	  /**
	   * Fills the share for four platforms with sharewords and the screenshot path; any other
	   * platform keeps the default parameters.
	   */
	  public class ShareContentCustomizeDemo   implements ShareContentCustomizeCallback {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				File fileDir = new FileStorage().getIconDir();
				File file = new File(fileDir, shareImagename);
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setText(sharewords);
					paramsToShare.setImagePath(file.getAbsolutePath());
				} else if (QQ.NAME.equals(platform.getName())) {
					// QQ gets an empty title plus a title link along with the text and image.
					paramsToShare.setTitle("");
					paramsToShare.setText(sharewords);
					paramsToShare.setTitleUrl("http://www.purifier.example/");
					paramsToShare.setImagePath(file.getAbsolutePath());
				} else if (Wechat.NAME.equals(platform.getName())) {
					// Both WeChat targets send the screenshot as an image share with the share
					// words as text.
					paramsToShare.setShareType(Platform.SHARE_IMAGE);
					paramsToShare.setText(sharewords);
					paramsToShare.setImagePath(file.getAbsolutePath());
				} else if (WechatMoments.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_IMAGE);
					paramsToShare.setText(sharewords);
					paramsToShare.setImagePath(file.getAbsolutePath());
				} 
			}

		}
}
