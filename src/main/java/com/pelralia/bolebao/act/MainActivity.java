/*
 * Shows the user's devices in a pull-to-refresh list with a sliding left menu, and keeps a red dot
 * for unread push messages. Each refresh clears the list, shows a loading dialog and runs
 * GetDeviceListTask on a new thread with the handler field. The handler's GETLIST_SUCCESS branch
 * parses the JSON reply into deviceList and the DeviceHolder name and code lists, which are kept
 * in the same order. Deleting a row runs DeletedeviceTask through a wrapper handler that finds the
 * row again before the shared handler removes it from all three lists. Refreshes start from
 * onResume, from a pull gesture and from the push broadcast registered in onCreate and
 * unregistered in onDestroy.
 */
package com.pelralia.bolebao.act;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.adapter.RefrshDeviceAdapter;
import com.pelralia.bolebao.db.XGMessageDao;
import com.pelralia.bolebao.domain.Device;
import com.pelralia.bolebao.domain.DeviceHolder;
import com.pelralia.bolebao.engine.DeletedeviceTask;
import com.pelralia.bolebao.engine.GetDeviceListTask;
import com.pelralia.bolebao.fragment.MenuLeftFragment;
import com.pelralia.bolebao.listener.DeviceDeleteListener;
import com.pelralia.bolebao.utils.DensityUtils;
import com.pelralia.droid.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	protected static final String TAG = "MainActivity";
	/**
	 * Time of the last accepted back press; starting at 0 makes the first press always count as a
	 * first press, since the current time is far more than 2000 ms after 0.
	 */
	private long mLastPressTime = 0;

	private ImageView iv_menu;
	private ImageView iv_main_add;
	private ImageView iv_main_point;
	// 设备列表对象
	private List<Device> deviceList;
	// 刷新listview
	private PullToRefreshListView refreshListView;
	// 加载数据
	private ProgressDialog loadingDialog;
	// 设备列表返回数据
	private String getDevicelist;
	// 设备实体
	private Device device;
	// 设备Adapter对象
	private RefrshDeviceAdapter deviceAdapter;

	/**
	 * Row index used by the DELETE_SUCCESS branch; the delete listener sets it and the wrapper
	 * handler resets it just before that branch runs.
	 */
	private int index;
	XGMessageDao xgMessageDao;

	protected SlidingMenu slidingMenu;
	// 窗口管理器
	private WindowManager wm;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainlist);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 初始化View
		initview();
		// 初始化左隐藏菜单
		initSlidingFragment();

		// 注册信鸽推送广播
		xgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("new BroadcastReceiver() {...}.onReceive()收到广播了");
				// 消息未读数
				queryUnreadXgmessage();

				// 收到推送后重新刷新设备列表状态

				try {
					// Any exception from the refresh is swallowed here, so a broadcast arriving in
					// a bad state cannot crash the receiver.
					refreshDeviceList();
				} catch (Exception ex) {

				}

			}
		};
		IntentFilter filter = new IntentFilter();
		// Only broadcasts whose action matches this exact string, spelled as it is, reach the
		// receiver.
		filter.addAction("send_braodcast");
		// 注册接收器
		registerReceiver(xgReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 查询未读消息
		queryUnreadXgmessage();

		refreshDeviceList();
	}

	/** 刷新设备列表 */
	public void refreshDeviceList() {
		// If the dialog cannot be shown, the error is ignored and the request below still starts.
		try {
			// 加载数据
			loaddateDialog();
		} catch (Exception e) {

		}
		// 清空设备
		deviceList.clear();
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
		GetDeviceListTask getDeviceListTask = new GetDeviceListTask(
				MainActivity.this, handler);
		// The task gets the shared handler, whose switch handles the GETLIST_SUCCESS, GETLIST_FAIL
		// and NET_ERROR codes.
		new Thread(getDeviceListTask).start();
		// 五秒钟后自动结束加载提示框
		final Handler setPasswardHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissLoaddateDialog();
			}
		};
		// The dialog is dismissed after 5000 ms whether or not a reply came; dismissLoaddateDialog
		// checks isShowing, so a dialog already closed by the handler is left alone.
		setPasswardHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/** 查询未读消息 */
	public void queryUnreadXgmessage() {
		// A new DAO is made on each call; any count of 1 or more shows the red dot, and 0 hides it
		// while keeping its layout space.
		xgMessageDao = new XGMessageDao();
		// 查询未读消息的数量
		int num = xgMessageDao.getUnreadCount();
		// 小红点控制
		if (num >= 1) {
			iv_main_point.setVisibility(View.VISIBLE);
		} else {
			iv_main_point.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Message codes handled by the handler's switch; the what field of each reply selects the
	 * branch.
	 */
	public static final int NET_ERROR = 0x1101;
	public static final int GETLIST_SUCCESS = 0x1102;
	public static final int GETLIST_FAIL = 0x1103;
	public static final int DELETE_SUCCESS = 0x1104;
	public static final int DELETE_FAIL = 0x1105;

	/**
	 * Passed to each new RefrshDeviceAdapter; here only the delete callback does anything, and the
	 * click callback is empty.
	 */
	public DeviceDeleteListener deleteListener = new DeviceDeleteListener() {

		@Override
		public void onCusClicListener(int index) {

		}

		@Override
		public void ondeletetdevicelistener(final int index) {

			// With no devices there is no row to delete, so an index from a stale view is ignored.
			if (deviceList.size() == 0) {
				return;
			}
			try {
				// DELETE_SUCCESS removes the row at this index; it is looked up again from the row's
				// device when the reply arrives.
				MainActivity.this.index = index;
				device = deviceList.get(index);
				// The device is kept in a final local so the reply handler can find it again even
				// if the device field is replaced by a later parse.
				final Device item = device;
				DeletedeviceTask deTask = new DeletedeviceTask(MainActivity.this,
						new Handler() {
							public void handleMessage(Message msg) {
								// If a refresh has rebuilt the list since the request, indexOf
								// gives the row's new position, or -1 when the device is gone, and
								// then the success reply is dropped; DELETE_FAIL and other codes
								// pass through unchanged.
								if (msg.what == DELETE_SUCCESS && (MainActivity.this.index = deviceList.indexOf(item)) < 0) {
									return;
								}
								handler.handleMessage(msg);
							}
						}, device.getSnmark());
				new Thread(deTask).start();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	};

	/** 处理查询信息的结果 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 加载数据 成功
			case GETLIST_SUCCESS:
				dismissLoaddateDialog();
				// msg.obj is cast to String, so a reply with this code must carry the raw JSON
				// text.
				getDevicelist = (String) msg.obj;
				// 清空设备
				deviceList.clear();
				// 解析返回数据
				parsaData();
				// 适配
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// 初始化适配器
				deviceAdapter = new RefrshDeviceAdapter(deviceList,
						MainActivity.this, dm.widthPixels, deleteListener);
				// A new adapter is built and set on each successful load, and it gets the screen
				// width in pixels and the delete listener.
				refreshListView.setAdapter(deviceAdapter);
				// 适配数据
				deviceAdapter.setDeviceList(deviceList);

				break;
			// 加载数据失败
			case GETLIST_FAIL:
				dismissLoaddateDialog();
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
				Resources getlitfail = getResources();
				String tip_set_password_fail = getlitfail
						.getString(R.string.tip_set_password_fail);
				// The fail reply's msg.obj is shown as the toast text.
				String tip_getcode_fail = (String) msg.obj;
				Toast toast = Toast.makeText(MainActivity.this,
						tip_getcode_fail, Toast.LENGTH_LONG);
				toast.show();
				break;

			// 连接服务器失败
			case NET_ERROR:
				dismissLoaddateDialog();
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
				Resources res = getResources();
				String tip_connect_server_fail = res
						.getString(R.string.tip_connect_server_fail);
				Toast toast2 = Toast.makeText(MainActivity.this,
						tip_connect_server_fail, Toast.LENGTH_LONG);
				toast2.show();
				break;
			case DELETE_SUCCESS:
				// Position index is removed from deviceList and from both DeviceHolder lists;
				// parsaData fills all three in the same order, so one index names the same device
				// in each.
				deviceList.remove(index);
				Log.i(TAG, "该行已被删除");

				deviceAdapter.notifyDataSetChanged();
				DeviceHolder.getInstance().getSncodeList().remove(index);
				DeviceHolder.getInstance().getNameList().remove(index);
				break;
			case DELETE_FAIL:
				Toast.makeText(MainActivity.this,
						getResources().getString(R.string.delete_fail),
						Toast.LENGTH_LONG).show();
				deviceAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/** 解析返回数据 */
	private void parsaData() {

		// 数据非空情况下，才进行解析
		if (!StringUtil.isEmpty(getDevicelist)) {
			try {
				JSONObject json = new JSONObject(getDevicelist);
				// 解析deviceList
				JSONArray jArray = json.optJSONArray("list");

				DeviceHolder deviceHolder = DeviceHolder.getInstance();

				List<String> nameList = new ArrayList<String>();
				List<String> codeList = new ArrayList<String>();

				// The null check sits in the loop condition: if the reply has no "list" array, no
				// devices are added and both holder lists are set empty.
				for (int i = 0; jArray != null && i < jArray.length(); i++) {
		
					// Example: for {"list":[{"sncode":"A"},{"sncode":"B"}]} two devices are added,
					// and codeList becomes ["A","B"], in the same order as deviceList.
					JSONObject jo = jArray.getJSONObject(i);
					// 实例化设备对象
					device = new Device();
					device.setSnmark(jo.optString("sncode"));
					device.setName(jo.optString("devicename"));
					device.setOnline(jo.optBoolean("online"));
					device.setFaultCode(jo.optString("faultCode"));
					device.setWifiName(jo.optString("wifiname"));
					// 增加到设备列表中
					deviceList.add(device);

					// The list has exactly i items here, so add(i, ...) appends.
					nameList.add(i, jo.optString("devicename"));
					codeList.add(i, jo.optString("sncode"));

				}
				deviceHolder.setNameList(nameList);
				deviceHolder.setSncodeList(codeList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 初始化View */
	private void initview() {
		// The list is created once here and later only cleared and refilled; the adapter and the
		// handler hold this same instance.
		deviceList = new ArrayList<Device>();

		// 添加设备
		iv_main_add = (ImageView) this.findViewById(R.id.iv_main_add);
		iv_main_add.setOnClickListener(this);

		// 打开左边Menu标识
		iv_menu = (ImageView) this.findViewById(R.id.iv_menu);
		iv_menu.setOnClickListener(this);

		// 消息图标的小红点
		iv_main_point = (ImageView) this.findViewById(R.id.iv_main_point);
		// 获取刷新View
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.lv_main_refreshlistview);
		// listview的刷新监听
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// 2s后停止刷新并重新加载设备列表
						final Handler refreshListViewhandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// 停止刷新
								refreshListView.onRefreshComplete();
								refreshDeviceList();
							}
						};
						// The pull gesture waits 2000 ms, then ends the refresh animation and
						// starts a real reload through refreshDeviceList.
						refreshListViewhandler.sendEmptyMessageDelayed(0, 2000);

					}
				});

	}

	/** 初始化左隐藏菜单 */
	private void initSlidingFragment() {
		// 设置滑动菜单
		slidingMenu = getSlidingMenu();
		// 设置滑动模式
		slidingMenu.setMode(SlidingMenu.LEFT);
		// 设置滑动窗口（触摸滑动)
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置屏幕留白大小
		slidingMenu.setBehindWidth(wm.getDefaultDisplay().getWidth()
				- DensityUtils.dp2px(this, 70));
		// 设置左侧菜单布局
		this.setBehindContentView(R.layout.leftmenuframe);
		// 创建一个新视图
		MenuLeftFragment contentFragment = new MenuLeftFragment();

		// 替换一个已存在的视图
		getSupportFragmentManager().beginTransaction()
		// 替换左侧菜单
				.replace(R.id.left_menu_frame, contentFragment).commit();
	}

	// 自定义显示左隐藏菜单
	public void showLeftMenu(View v) {
		// Public with a View parameter, so it can serve as a layout onClick handler.
		getSlidingMenu().showMenu();
	}

	long[] mHits = new long[2];// 数字捕捉器
	private BroadcastReceiver xgReceiver;

	// 处理左右隐藏菜单点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 点击菜单标示
		case R.id.iv_menu:
			// 点击菜单图标时，使左隐藏菜单显示
			// 1.关闭就会自动打开 2.打开就会自动关闭
			slidingMenu.toggle();
			break;

		// 添加设置
		case R.id.iv_main_add:
			Intent intent = new Intent(this, AddDeciceActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/** 重写返回键双击退出操作 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// Example: a press at 10000 ms after one at 0 shows the toast and records 10000; a
			// press at 11500 is 1500 ms later, not over 2000, so the activity finishes.
			if ((currentTime - mLastPressTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this,
						getResources().getString(R.string.tip_exit),
						Toast.LENGTH_SHORT).show();
				mLastPressTime = currentTime;
			} else {// 否则退出程序
				finish();
				super.onBackPressed();
			}
			// Returning true consumes the back key, so the first press only shows the toast.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 加载数据框 */
	private void loaddateDialog() {
		// The previous dialog is dismissed first, so at most one loading dialog stays referenced
		// and visible.
		dismissLoaddateDialog();
		// 查询等待
		loadingDialog = new ProgressDialog(MainActivity.this);
		loadingDialog.setMessage(getResources().getString(
				R.string.tip_loadate_wait));
		loadingDialog.setCanceledOnTouchOutside(false);

		loadingDialog.show();
	}

	protected void dismissLoaddateDialog() {
		try {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				// Closing the dialog also redraws the list from the adapter's current data.
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 注销广播接收器
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the receiver calls refreshDeviceList, so it is
		// removed before the activity goes away.
		unregisterReceiver(xgReceiver);
		xgReceiver = null;
		super.onDestroy();
	}

	// 界面暂停时
	@Override
	protected void onPause() {
		// Closes the loading dialog when the activity leaves the foreground, so it is not left
		// over the hidden window.
		dismissLoaddateDialog();
		super.onPause();
	}

}
