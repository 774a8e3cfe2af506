/*
 * Lists the user's moving-and-installation service orders in a pull-to-refresh list, reloading
 * them whenever the screen resumes. A GetSalesListTask runs on its own thread and reports back
 * through the shared handler, whose GETLIST_SUCCESS branch hands the JSON to parsedata and
 * rebuilds the adapter. Row actions arrive through deleteListener: deletes go through a
 * DeleteSalesTask, and the confirm, accept and comment screens are chosen by the row's state
 * string. When a load returns no orders, the add-order screen opens until it reports back with
 * result 1111.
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

public class OrderMoveInstallActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "OrderInstallActivity";

	/**
	 * Message codes exchanged with the background tasks; the handler switches on these values, so
	 * the tasks must send exactly these numbers.
	 */
	public static final int GETLIST_SUCCESS = 12546;
	public static final int GETLIST_FAIL = 12547;
	public static final int NET_ERROR = 12545;
	public static final int DELETE_SUCCESS = 4100;
	public static final int DELETE_FAIL = 4101;
	public static final int COMMENT_SUCCESS = 4102;
	public static final int COMMENT_FAIL = 4103;
	
	private PullToRefreshListView lv_order_install;
	private int index;
	private String aftersaledetail;
	private AfterSalesService af;
	private AfterSalesService deleteAf;
	private List<AfterSalesService> asServiceslist;
	private AfterSalesAdapter aSalesAdapter;
	private ProgressDialog loginDialog;
	private Dialog dialog;
	private int loc;
	private  int year;
	private int month;
	private int day;
	private DatePicker datePicker;
	private TextView time;
	private int score = 100;
	private Resources res;
	private TextView tv_tl_contactregion;
	/**
	 * Set once the add screen opened from parsedata returns result 1111, so later empty lists no
	 * longer push the user back to it.
	 */
	private boolean isStay;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_moveinstall);
		res = getResources();
		initview();
	}

	
	@Override
	protected void onResume() {
		// Every return to this screen, including from the add, confirm, accept and comment
		// screens, shows the progress dialog and reloads the whole list.
		this.showLoginDialog();
		refreshDevicelist();
		super.onResume();
		
	}

	//刷新表单;
	private void refreshDevicelist() {
		// Rows are cleared and the adapter notified first, so stale orders are not shown while the
		// new request is running.
		asServiceslist.clear();
		if (aSalesAdapter != null) {
			aSalesAdapter.notifyDataSetChanged();
		}
		// The task receives the shared handler and the number 2, the same value parsedata stores
		// as each order's type.
		GetSalesListTask getSalesListTask = new GetSalesListTask(OrderMoveInstallActivity.this,handler ,2);
		new Thread(getSalesListTask).start();
		// This handler belongs to the main thread, so the dialog is dismissed there after 5000 ms
		// even if no reply ever reaches the shared handler.
		Handler handler2 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				dismissLoginDialog();
			};
		};
		handler2.sendEmptyMessageDelayed(0, 5000);												
	}



	private void initview() {
		asServiceslist = new ArrayList<AfterSalesService>();
		ImageView iv_orderinstall_add = (ImageView) this.findViewById(R.id.iv_order_moveinstall_add);
		iv_orderinstall_add.setOnClickListener(this);
		
		lv_order_install = (PullToRefreshListView) this.findViewById(R.id.lv_order_moveinstall);
		lv_order_install.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//在此进行数据的获取;
				 new Handler() {//进行获取网络数据实时刷新;
						// Runs 2000 ms after the pull, on the main thread; it stops the refresh
						// animation first and then starts a reload without showing the progress
						// dialog.
						public void handleMessage(android.os.Message msg) {
							lv_order_install.onRefreshComplete();
							refreshDevicelist();
						}
					}.sendEmptyMessageDelayed(0, 2000);
			}
	
		});	
	}


	public void goBack(View v) {
		this.finish();
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		// Only the add icon is registered with this listener, and it opens the add-order screen
		// without waiting for a result.
		switch(v.getId()){
		//添加表单;
		case R.id.iv_order_moveinstall_add:
			//添加表单;
			Intent intent = new Intent(this, AddOrderMoveInstallActivity.class);
			startActivity(intent);
			break;	
		}
	}
	
	//删除，接受，评论;
		public DeviceDeleteListener deleteListener = new DeviceDeleteListener() {
			
			@Override
			public void ondeletetdevicelistener(int position) {
				// DELETE_SUCCESS removes the row stored here, the one whose id was sent.
				index = position;
				af = asServiceslist.get(position);
				final AfterSalesService item = af;
				// The wrapper copies the row captured for this request into deleteAf before
				// forwarding, so a later delete click that overwrites af does not change which row
				// the reply removes. It calls handleMessage directly, on this handler's
				// main-thread looper.
				DeleteSalesTask deTask = new DeleteSalesTask(OrderMoveInstallActivity.this, new Handler() {
					public void handleMessage(Message msg) {
						deleteAf = item;
						handler.handleMessage(msg);
					}
				}, af.getId());
				new Thread(deTask).start();
			}

			@Override
			public void onCusClicListener(int position) {
				
				af = asServiceslist.get(position);
				loc = position;
				
				// The state string picks the screen: "1" confirm, "2" accept, "3" comment; any
				// other value, such as "4" after a comment, does nothing.
				if (af.getState().equals("1")) {
					//确认;
				Intent intent = new Intent(OrderMoveInstallActivity.this,OrderConfirmActivity.class);
				Bundle bundle = new Bundle();
			    bundle.putSerializable("AfterSalesService", af);
			    intent.putExtras(bundle);
				startActivity(intent);
				} else if (af.getState().equals("2")) {
					//接受;
				Intent intent = new Intent(OrderMoveInstallActivity.this,AcceptActivity.class);
				Bundle bundle = new Bundle();
			    bundle.putSerializable("AfterSalesService", af);
			    intent.putExtras(bundle);
				startActivity(intent);
				} else if (af.getState().equals("3")) {
					//评论;
				Intent intent = new Intent(OrderMoveInstallActivity.this,CommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("AfterSalesService", af);
			    intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		};
		
		
		/**
		 * Created on the main thread, so replies posted by the worker threads are processed on the
		 * UI thread, where views and the list may be touched.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETLIST_SUCCESS://获取列表成功;
					dismissLoginDialog();
					aftersaledetail = (String) msg.obj;
					
					parsedata();
					//显示列表;
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// A new adapter is built on every successful load and receives the screen
					// width in pixels along with deleteListener, so row buttons call back into
					// this activity.
					aSalesAdapter = new AfterSalesAdapter(OrderMoveInstallActivity.this, asServiceslist, dm.widthPixels, deleteListener);
					
					if (aSalesAdapter != null) {
						lv_order_install.setAdapter(aSalesAdapter);
					}
					break;
				case GETLIST_FAIL:
					dismissLoginDialog();
					if (aSalesAdapter != null) {
						aSalesAdapter.notifyDataSetChanged();
					}
					Toast.makeText(OrderMoveInstallActivity.this,
							getResources().getString(R.string.tip_getorderlist_fail), Toast.LENGTH_LONG).show();
					break;
				
				case NET_ERROR://网络错误;
					dismissLoginDialog();
					if (aSalesAdapter != null) {
						aSalesAdapter.notifyDataSetChanged();
					}
					String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
					Toast.makeText(OrderMoveInstallActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
					break;
					
				
				case DELETE_SUCCESS:
					dismissLoginDialog();
					// Uses the row recorded when the delete was requested; a reloaded list no longer holds it.
					asServiceslist.remove(deleteAf);
					Log.i(TAG, "该行已被删除");
					aSalesAdapter.notifyDataSetChanged();
					
					break;
				case DELETE_FAIL:
					dismissLoginDialog();
					Toast.makeText(OrderMoveInstallActivity.this, res.getString(R.string.delete_fail),Toast.LENGTH_LONG).show();
					aSalesAdapter.notifyDataSetChanged();
					break;
					
				case COMMENT_SUCCESS:
					dismissLoginDialog();
					// loc is the row last clicked in onCusClicListener, so the row marked "4" is
					// the most recently opened one and is not matched by id.
					asServiceslist.get(loc).setState("4");
					Toast.makeText(OrderMoveInstallActivity.this, res.getString(R.string.comment_success),Toast.LENGTH_LONG).show();
					aSalesAdapter.notifyDataSetChanged();
					break;
				case COMMENT_FAIL:
					dismissLoginDialog();
					Toast.makeText(OrderMoveInstallActivity.this, res.getString(R.string.comment_fail),Toast.LENGTH_LONG).show();
					aSalesAdapter.notifyDataSetChanged();
					break;
				
			}
		}
	};
		
	
	//解释数据;
		protected void parsedata() {
			// An empty reply skips parsing entirely, leaving the list as refreshDevicelist cleared
			// it, and does not open the add screen.
			boolean empty = StringUtil.isEmpty(aftersaledetail);
			try {
			if (!empty) {
				//解释数据;
				JSONObject jo = new JSONObject(aftersaledetail);
				// A reply without a "list" array yields an empty list, because the loop condition
				// checks for null before each pass.
				JSONArray array = jo.optJSONArray("list");
				
				asServiceslist.clear();
				
				// Missing fields fall back to the opt defaults: "" for strings and 0 for numbers,
				// so getState never returns null here.
				for (int j = 0; array != null && j < array.length(); j++) {
					jo = array.getJSONObject(j);
					AfterSalesService af = new AfterSalesService();
					af.setId(jo.optString("id"));
					af.setName(jo.optString("name"));
					af.setState(jo.optString("state"));
					af.setTime(jo.optLong("time"));
					af.setPhone(jo.optString("phone"));
					af.setProvince(jo.optInt("province"));
					af.setCity(jo.optInt("city"));
					af.setArea(jo.optInt("area"));
					af.setAddress(jo.optString("address"));
					//add for moveinstall;
					af.setToprovince(jo.optInt("toprovince"));
					af.setTocity(jo.optInt("tocity"));
					af.setToarea(jo.optInt("toarea"));
					af.setToaddress(jo.optString("toaddress"));
					
					af.setRemark(jo.optString("remark"));
					// Every parsed order is tagged with type 2, the same value passed to
					// GetSalesListTask.
					af.setType( 2);
					//添加数据;
					asServiceslist.add(af);
				}
				// Opened with request code 101; onActivityResult sets isStay only on result 1111,
				// so backing out any other way reopens the add screen after the next empty load.
				if (!isStay) {
					if (asServiceslist.size() == 0) {//每次进入售后服务，如果都是第一次下单，就进入添加表单;
						Intent intent = new Intent(OrderMoveInstallActivity.this, AddOrderMoveInstallActivity.class);
						startActivityForResult(intent, 101);
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; rows added before the bad element stay in the list,
			// and the adapter is still rebuilt by the caller.
			e.printStackTrace();
		}
	}
		
		

		//显示登陆框;
		private void showLoginDialog() {
			// Dismissing first means only one progress dialog is shown at a time, and the field
			// always refers to the visible one.
			dismissLoginDialog();
			loginDialog = new ProgressDialog(this);
			loginDialog.setMessage(getResources().getString(R.string.tip_signup_wait));
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.show();
		}

		//去除登陆框;
		protected void dismissLoginDialog() {
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
		}	
		
		
		//设置时间选择器;
		private void showdatapick() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.pro_dialog_time, null);
			builder.setView(view);
			final TextView tv_datapicktitle = (TextView) view.findViewById(R.id.tv_datapicktitle);
			tv_datapicktitle.setText(res.getString(R.string.select_order_time));
			//时间选择器;
			datePicker = (DatePicker) view.findViewById(R.id.pro_datePicker);
			// The picker starts from the year, month and day fields, which are zero until a date
			// is changed. Each change writes straight back to them, so the positive button reads
			// the last values picked.
			datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					OrderMoveInstallActivity.this.year=year;
					OrderMoveInstallActivity.this.month=monthOfYear;
					OrderMoveInstallActivity.this.day=dayOfMonth;
				}
			});
			// The month is 0-based in DatePicker, so monthOfYear 0 is written as "1" in the
			// year-month-day text.
			builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//根式化选择的时间;
					String ordertime = new StringBuilder().append(String.valueOf(year)).append("-").append(String.valueOf((month+1))).append("-").
						append(String.valueOf((day))).toString();
					time.setText(ordertime);
					dialog.dismiss();
				}
			});
					
			builder.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {	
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

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Request code 1000 with result 100 carries a picked region; its province, city and
			// area ids are copied onto af, the row stored by the last click or delete.
			if (requestCode == 1000 && resultCode == 100) {
				Bundle bundle = intent.getExtras();
				String regionname = bundle.getString("regionname");
				af.setProvince(bundle.getInt("proid"));
				af.setCity(bundle.getInt("cityid"));
				af.setArea(bundle.getInt("areaid"));
				System.out.println(bundle.getInt("proid") + "-----" + bundle.getInt("cityid") + "-----" + bundle.getInt("areaid"));
				tv_tl_contactregion.setText(regionname);
			}
			
			// Runs before the onResume that follows the add screen closing, so the reload it
			// starts already sees isStay set.
			if (requestCode == 101 && resultCode == 1111) {
				isStay = true;
			}
			
		}
	
}
