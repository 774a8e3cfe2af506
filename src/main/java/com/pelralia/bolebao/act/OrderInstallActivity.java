/*
 * Shows the user's installation service orders in a pull-to-refresh list and sends taps on each
 * row to a screen chosen by the order's state. Each resume shows a progress dialog and starts
 * GetSalesListTask on a worker thread. Its reply reaches the main handler, which parses the JSON
 * into asServiceslist and builds a new adapter. Row deletes and taps come back through
 * deleteListener, which records the chosen row in af, index and loc so later handler messages know
 * which entry to change. An empty list opens the add-order screen unless an earlier return from
 * that screen set isStay.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.adapter.AfterSalesAdapter;
import com.pelralia.bolebao.domain.AfterSalesService;
import com.pelralia.bolebao.engine.DeleteSalesTask;
import com.pelralia.bolebao.engine.GetSalesListTask;
import com.pelralia.bolebao.listener.DeviceDeleteListener;
import com.pelralia.droid.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表
 */
public class OrderInstallActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "OrderInstallActivity";

	private PullToRefreshListView lv_order_install;

	/**
	 * Rows behind the adapter, shared by the main handler and deleteListener; each load clears it
	 * before refilling it.
	 */
	private List<AfterSalesService> asServiceslist;

	/**
	 * Entry most recently tapped or deleted; onActivityResult writes region ids into it.
	 */
	private AfterSalesService af;

	private String aftersaledetail;

	/**
	 * Position of the last tapped row; COMMENT_SUCCESS sets that row's state to "4".
	 */
	private int loc;

	/**
	 * Set when the add-order screen returns 1111 for request 101, so that parsedata stops
	 * reopening it for an empty list.
	 */
	private boolean isStay;

	/**
	 * Position that DELETE_SUCCESS removes; the delete wrapper handler resolves it again before
	 * the removal.
	 */
	private int index;

	private Resources res;

	private Dialog dialog;
	
    /**
     * Date picker state; month is zero-based, as DatePicker supplies it.
     */
    private int year;
	
	private int month;
	
	private int day;
	
	private int score = 100;

	private ProgressDialog loginDialog;

	
	private DatePicker datePicker;
	
	private TextView time;
	

	/* 创建评论成功 */
	public static final int COMMENT_SUCCESS = 0x1006;
	/* 创建评论失败 */
	public static final int COMMENT_FAIL = 0x1007;

	/* 删除服务单成功 */
	public static final int DELETE_SUCCESS = 0x1004;

	/* 删除服务单失败 */
	public static final int DELETE_FAIL = 0x1005;
	
	/* 网络错误 */
	public static final int NET_ERROR = 0x3101;

	/* 获取服务单列表成功 */
	public static final int GETLIST_SUCCESS = 0x3102;

	/* 获取服务单列表失败 */
	public static final int GETLIST_FAIL = 0x3103;

	private TextView tv_tl_contactregion;

	/**
	 * Null until the first successful load, which is why several cases check it before notifying.
	 */
	private AfterSalesAdapter aSalesAdapter;
	// 删除和点击服务单的监听

	public DeviceDeleteListener deleteListener = new DeviceDeleteListener() {

		@Override
		public void ondeletetdevicelistener(int position) {
			// DELETE_SUCCESS removes the row at this index; it is looked up again from the row's
			// entry when the reply arrives.
			index = position;
			af = asServiceslist.get(position);
			final AfterSalesService item = af;
			// Wraps the main handler. On a success reply it finds the entry's current position. If
			// indexOf gives -1, it drops the reply after closing the dialog, since remove(-1)
			// would throw. Other replies pass through unchanged.
			Handler deHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == DELETE_SUCCESS) {
						index = asServiceslist.indexOf(item);
						if (index < 0) {
							dismissLoginDialog();
							return;
						}
					}
					// Calls handleMessage directly, so the main handler's code runs at once on
					// this handler's thread instead of being queued.
					handler.handleMessage(msg);
				}
			};
			DeleteSalesTask deTask = new DeleteSalesTask(
					OrderInstallActivity.this, deHandler, af.getId());
			new Thread(deTask).start();
		}

		@Override
		public void onCusClicListener(int position) {
			af = asServiceslist.get(position);
			loc = position;
			// State picks the next screen: "1" opens OrderConfirmActivity, "2" opens
			// AcceptActivity and "3" opens CommentActivity, each given the entry as the
			// serializable extra "AfterSalesService". Any other state, such as "4" after
			// commenting, opens nothing.
			if (af.getState().equals("1")) {
				Intent intent = new Intent(OrderInstallActivity.this,
						OrderConfirmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("AfterSalesService", af);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (af.getState().equals("2")) {
				Intent intent = new Intent(OrderInstallActivity.this,
						AcceptActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("AfterSalesService", af);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (af.getState().equals("3")) {						
					Intent intent = new Intent(OrderInstallActivity.this,
							CommentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("AfterSalesService", af);
					intent.putExtras(bundle);
					startActivity(intent);				
			}
		
		}

	};

	/**
	 * Receives the replies of the list and delete tasks. Most cases close the progress dialog
	 * first, then update the rows or show a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 连接服务器失败
			case 0:
				dismissLoginDialog();
				Toast.makeText(OrderInstallActivity.this,
						getResources().getString(R.string.tip_connect_server_fail),
						Toast.LENGTH_LONG).show();
				break;
			// 获取服务单列表成功
			case GETLIST_SUCCESS:
				dismissLoginDialog();
				// msg.obj carries the raw JSON text that parsedata reads from aftersaledetail.
				aftersaledetail = (String) msg.obj;
				asServiceslist.clear();
				parsedata();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// A new adapter is built on each success, with the screen width in pixels and the
				// same deleteListener.
				aSalesAdapter = new AfterSalesAdapter(OrderInstallActivity.this,
						asServiceslist, dm.widthPixels, deleteListener);
				lv_order_install.setAdapter(aSalesAdapter);
				break;
			
			case COMMENT_SUCCESS:
				dismissLoginDialog();			
				// Marks the last tapped row as state "4", so tapping it again opens no screen.
				asServiceslist.get(loc).setState("4");
				aSalesAdapter.notifyDataSetChanged();				
				Toast.makeText(OrderInstallActivity.this,
						res.getString(R.string.comment_success), Toast.LENGTH_LONG).show();
				break;
				
			case COMMENT_FAIL:
				dismissLoginDialog();
				Toast.makeText(OrderInstallActivity.this,
						res.getString(R.string.comment_fail), Toast.LENGTH_LONG).show();
				aSalesAdapter.notifyDataSetChanged();
				break;
				// 获取服务单列表失败
			case GETLIST_FAIL:
				dismissLoginDialog();
				String tip = getResources().getString(
						R.string.tip_getorderlist_fail);
				Toast.makeText(OrderInstallActivity.this, tip,
						Toast.LENGTH_LONG).show();
				// Stale rows are dropped on failure so the list does not show an old result.
				asServiceslist.clear();
				if (aSalesAdapter != null) {
					aSalesAdapter.notifyDataSetChanged();
				}
				lv_order_install.setAdapter(aSalesAdapter);
				break;
			// 网络有异常
			case NET_ERROR:
				dismissLoginDialog();
				if (aSalesAdapter != null) {
					aSalesAdapter.notifyDataSetChanged();

				}
				String tiperror = getResources().getString(
						R.string.tip_connect_server_fail);
				Toast.makeText(OrderInstallActivity.this, tiperror,
						Toast.LENGTH_LONG).show();
				break;
			// 下单失败
			case 0x2222:
				Toast.makeText(OrderInstallActivity.this,
						res.getString(R.string.tip_order_fail), Toast.LENGTH_LONG).show();
				break;
			// 下单成功
			case 0x1111:
				Toast.makeText(OrderInstallActivity.this,
						res.getString(R.string.tip_order_success), Toast.LENGTH_LONG).show();
				break;
			// 删除成功
			case DELETE_SUCCESS:
				dismissLoginDialog();
				asServiceslist.remove(index);
				Log.i(TAG, "该行已被删除");
				aSalesAdapter.notifyDataSetChanged();
				break;
			// 删除失败
			case DELETE_FAIL:
				dismissLoginDialog();
				Toast.makeText(OrderInstallActivity.this,
						res.getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
				aSalesAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; window features cannot be requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinstall);
		res = getResources();

		// initview creates asServiceslist, which onResume and the handlers need, so it must run
		// before the first resume.
		initview();
	};

	@Override
	protected void onResume() {
		// The list is reloaded from the server on every return to this screen, including the
		// return from the order screens.
		showLoginDialog();
		refreshDevicelist();
		super.onResume();
	}

	private void refreshDevicelist() {
		// Rows are cleared at once so old entries are not shown while the request runs.
		asServiceslist.clear();
		if (aSalesAdapter != null) {
			aSalesAdapter.notifyDataSetChanged();
		}
		GetSalesListTask getSalesListTask = new GetSalesListTask(this, handler,
				1);
		new Thread(getSalesListTask).start();
		// 超时后关闭进度框
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissLoginDialog();
			};
		};
		handler.sendEmptyMessageDelayed(0, 5000);

	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		asServiceslist = new ArrayList<AfterSalesService>();
		ImageView iv_order_install_add = (ImageView) findViewById(R.id.iv_order_install_add);
		iv_order_install_add.setOnClickListener(this);

		lv_order_install = (PullToRefreshListView) findViewById(R.id.lv_order_install);
		lv_order_install
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						Handler handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								// After the 2000 ms delay, this stops the pull animation and
								// reloads the list; this reload shows no progress dialog.
								lv_order_install.onRefreshComplete();
								refreshDevicelist();
							}

						};
						handler.sendEmptyMessageDelayed(0, 2000);
					}
				});

	}

	/**
	 * 点击返回按钮，
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_install_add:
			
			startActivity(new Intent(this, AddOrderInstallActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 将获取的数据封装进实体类
	 */
	protected void parsedata() {
		try {
			// An empty reply skips parsing, so the list stays cleared and the add-order screen is
			// not opened.
			if (!StringUtil.isEmpty(aftersaledetail)) {
				JSONObject jo = new JSONObject(aftersaledetail);
				// optJSONArray gives null when "list" is missing or is not an array, which the
				// loop condition checks.
				JSONArray array = jo.optJSONArray("list");
				for (int i = 0; array != null && i < array.length(); i++) {
					jo = array.getJSONObject(i);
					// For {"list":[{"id":"7","state":"2"}]} one entry is built with id "7", state
					// "2", name "" and time 0, because the opt getters fill missing keys with
					// defaults.
					AfterSalesService af = new AfterSalesService();
					af.setId(jo.optString("id"));
					af.setName(jo.optString("name"));
					af.setState(jo.optString("state"));
					af.setTime(jo.optLong("time"));
					af.setPhone(jo.optString("phone"));
					af.setAddress(jo.optString("address"));
					af.setProvince(jo.optInt("province"));
					af.setCity(jo.optInt("city"));
					af.setArea(jo.optInt("area"));
					af.setRemark(jo.optString("remark"));
					af.setType(1);
					asServiceslist.add(af);
				}
				// An empty result opens the add-order screen for request 101; onActivityResult
				// sets isStay when that screen answers 1111.
				if (!isStay) {
					if (asServiceslist.size() == 0){
						Intent order=new Intent(this, AddOrderInstallActivity.class);
						startActivityForResult(order, 101);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showdatapick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		View view = View.inflate(this, R.layout.pro_dialog_time, null);
		builder.setView(view);

		TextView tv_datapicktitle = (TextView) view
				.findViewById(R.id.tv_datapicktitle);
		tv_datapicktitle.setText(res
				.getString(R.string.select_order_time));
		datePicker = (DatePicker) view.findViewById(R.id.pro_datePicker);
		// The picker starts from the stored fields, and each change is copied back so that the
		// positive button reads the latest date.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				OrderInstallActivity.this.year = year;
			    OrderInstallActivity.this.month = monthOfYear;
			    OrderInstallActivity.this.day = dayOfMonth;
			}
		});
		
		builder.setPositiveButton(res.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// month is zero-based, so a picked monthOfYear of 0 is written as "1",
						// with the parts joined by "-" and no zero padding.
						String ordertime= String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day);
						time.setText(ordertime);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(res.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	

		builder.show();
	}

	@Override
	protected void onDestroy() {
		dismissLoginDialog();
		super.onDestroy();
	}

	/**
	 * 显示登录进度动画
	 */
	private void showLoginDialog() {
		// Closes any earlier dialog first, so repeated resumes never leave an old one on screen.
		dismissLoginDialog();
		loginDialog = new ProgressDialog(OrderInstallActivity.this);
		loginDialog.setMessage(getResources().getString(
				R.string.tip_signup_wait));
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.show();
	}

	/**
	 * 关闭登录进度动画
	 */
	protected void dismissLoginDialog() {
		// The checks let the timeout, every reply case and onDestroy call this in any order.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 with result 100 copies the chosen province, city and area ids into af and
		// shows the region name.
		if (requestCode == 1000 && resultCode == 100) {
			Bundle bundle = data.getExtras();
			String region = bundle.getString("regionname");
			af.setProvince(bundle.getInt("proid"));
			af.setCity(bundle.getInt("cityid"));
			af.setArea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid")+"-----"+bundle.getInt("cityid")
					+"-----"+bundle.getInt("areaid"));
			tv_tl_contactregion.setText(region);
		}
		if (requestCode == 101 && resultCode == 1111){
			isStay = true;
		}
	}

}
