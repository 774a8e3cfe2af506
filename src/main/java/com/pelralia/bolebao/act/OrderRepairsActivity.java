/*
 * Lists the user's repair orders from a server and lets the user open, delete or add them. Loads
 * run GetSalesListTask on a new thread, and its reply lands in the handler field, which parses the
 * JSON into asServiceslist and installs a fresh adapter. Deletes run DeleteSalesTask and go
 * through the same handler. The adapter reports row taps and delete taps back through
 * deleteListener, which records the row in af, index or loc so the handler can later update the
 * matching entry. A progress dialog is shown on every resume and closed by any reply or after five
 * seconds.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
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

public class OrderRepairsActivity extends Activity implements  View.OnClickListener {
	public static final int DELETE_SUCCESS = 4100;
	public static final int DELETE_FAIL = 4101;
	public static final int COMMENT_SUCCESS = 4102;
	public static final int COMMENT_FAIL = 4103;
	public static final int NET_ERROR = 12545;
	public static final int GETLIST_SUCCESS = 12546;
	public static final int GETLIST_FAIL = 12547;
	private static final String TAG = "OrderRepairsActivity";
	private ProgressDialog loginDialog;
	private Resources res;
	private PullToRefreshListView lv_order_install;
	private AfterSalesService af;
	private AfterSalesAdapter aSalesAdapter;
	private String aftersaledetail;
	private List<AfterSalesService> asServiceslist;
	private boolean isStay;
	private int score = 100;
	private Dialog dialog;
	private int index;
	private int loc;

	/**
	 * Callback handed to each new AfterSalesAdapter; the position it receives is used directly as
	 * an index into asServiceslist.
	 */
	public DeviceDeleteListener deleteListener = new DeviceDeleteListener() {

		@Override
		public void ondeletetdevicelistener(int position) {
			// DELETE_SUCCESS removes the row at this index; it is looked up again from the row's
			// entry when the reply arrives.
			index = position;
			af = asServiceslist.get(position);
			final AfterSalesService item = af;
			// Wraps the shared handler so a delete reply can be checked against the current list
			// before it is forwarded; the row object is captured in item because af and index can
			// be overwritten by later taps while the request runs.
			DeleteSalesTask deTask = new DeleteSalesTask(OrderRepairsActivity.this, new Handler() {
				public void handleMessage(Message msg) {
					// indexOf finds the row again, so a row that moved since the tap is still the
					// one removed; when the entry is no longer present indexOf gives -1, and only
					// the dialog is closed, so remove is never called with -1.
					if (msg.what == DELETE_SUCCESS && (index = asServiceslist.indexOf(item)) < 0) {
						dismissLoginDialog();
						return;
					}
					handler.handleMessage(msg);
				}
			}, af.getId());
			// The task runs off the main thread, and its replies reach the wrapper, which was
			// created here on the main thread.
			new Thread(deTask).start();
		}

		@Override
		public void onCusClicListener(int position) {
			af = asServiceslist.get(position);
			// COMMENT_SUCCESS reads loc to set this row's state to "4".
			loc = position;
			// State strings come from parsedata via optString, so a missing state is "", and like
			// any state other than "1", "2" or "3" it opens nothing.
			if (af.getState().equals("1")) {
				Intent intent = new Intent(OrderRepairsActivity.this,
						OrderConfirmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("AfterSalesService", af);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (af.getState().equals("2")) {
				Intent intent = new Intent(OrderRepairsActivity.this,
						AcceptActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("AfterSalesService", af);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (af.getState().equals("3")) {
				Intent intent = new Intent(OrderRepairsActivity.this,
						CommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("AfterSalesService", af);
				intent.putExtras(bundle);
				startActivity(intent);	
			} 

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_repairs);
		res = getResources();
		initview();
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so the list reloads after returning from the add, confirm, accept
		// or comment screens.
		showLoginDialog();
		refreshDevicelist();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog here keeps a progress window that is still showing from outliving the
		// activity.
		dismissLoginDialog();
		super.onDestroy();
	}

	/**
	 * The list is cleared when the reply arrives, because parsedata appends to it. The task receives the field
	 * handler, since this local one is declared after the task is built.
	 */
	private void refreshDevicelist() {// 刷新设备列表
		GetSalesListTask getSalesListTask = new GetSalesListTask(this,
				handler, 3);
		new Thread(getSalesListTask).start();// 请求网络
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				dismissLoginDialog();
			};
		};
		// Fallback that closes the progress dialog after 5000 ms even if no reply has arrived.
		handler.sendEmptyMessageDelayed(0, 5000);
	};

	private void initview() {
		// Assigned only here and afterwards just cleared and refilled, so the adapter, the
		// listener and the handler all work on this one instance.
		asServiceslist = new ArrayList<AfterSalesService>();
		ImageView iv_orderinstall_add = (ImageView) findViewById(R.id.iv_order_moveinstall_add);
		iv_orderinstall_add.setOnClickListener(this);
		lv_order_install = (PullToRefreshListView) findViewById(R.id.lv_order_moveinstall);
		lv_order_install
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						Handler handler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								lv_order_install.onRefreshComplete();
								refreshDevicelist();
							};
						};
						handler.sendEmptyMessageDelayed(0, 2000);
					};
				});
	}

	public void goBack(View v) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the add screen without a request code, so its result never sets isStay.
		case R.id.iv_order_moveinstall_add:
			startActivity(new Intent(OrderRepairsActivity.this,
					AddOrderRepairsActivity.class));
			break;

		default:
			break;
		}
	}
	/**
	 * Created while the activity is built on the main thread, so every case runs there and can
	 * touch views; each case closes the progress dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_SUCCESS:
				dismissLoginDialog();
				// Relies on index having been set for the row being deleted; aSalesAdapter exists
				// here because deletes start from its rows.
				asServiceslist.remove(index);
				Log.i(TAG, "该行已被删除");
				aSalesAdapter.notifyDataSetChanged();
				break;
			case DELETE_FAIL:
				dismissLoginDialog();
				Toast.makeText(OrderRepairsActivity.this,
						res.getString(R.string.delete_fail), Toast.LENGTH_LONG)
						.show();
				aSalesAdapter.notifyDataSetChanged();
				break;
			case COMMENT_SUCCESS:
				dismissLoginDialog();
				asServiceslist.get(loc).setState("4");
				Toast.makeText(OrderRepairsActivity.this,
						res.getString(R.string.comment_success),
						Toast.LENGTH_LONG).show();
				aSalesAdapter.notifyDataSetChanged();
				break;
			case COMMENT_FAIL:
				dismissLoginDialog();
				Toast.makeText(OrderRepairsActivity.this,
						res.getString(R.string.comment_fail), Toast.LENGTH_LONG)
						.show();
				aSalesAdapter.notifyDataSetChanged();
				break;

			case NET_ERROR:
				dismissLoginDialog();
				// These replies can arrive before any list has loaded, when no adapter exists yet.
				if (aSalesAdapter != null) {
					aSalesAdapter.notifyDataSetChanged();
				}
				String tip = getResources().getString(
						R.string.tip_connect_server_fail);
				Toast.makeText(OrderRepairsActivity.this, tip,
						Toast.LENGTH_LONG).show();
				break;
			case GETLIST_SUCCESS:
				dismissLoginDialog();
				aftersaledetail = (String) msg.obj;
				asServiceslist.clear();
				parsedata();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// A new adapter is built on every successful load and given the screen width in
				// pixels.
				aSalesAdapter = new AfterSalesAdapter(OrderRepairsActivity.this,
						asServiceslist, dm.widthPixels, deleteListener);
				lv_order_install.setAdapter(aSalesAdapter);

				break;
			case GETLIST_FAIL:
				dismissLoginDialog();
				if (aSalesAdapter != null) {
					aSalesAdapter.notifyDataSetChanged();
				}
				Toast.makeText(OrderRepairsActivity.this,
						getResources().getString(R.string.tip_getorderlist_fail),
						Toast.LENGTH_LONG).show();
				break;

			}
		};
	};
	
	protected void parsedata() {
		if (!StringUtil.isEmpty(aftersaledetail)) {
			try {
				JSONObject jObj = new JSONObject(aftersaledetail);
				// optJSONArray returns null when "list" is missing or is not an array; the loop
				// condition then adds no rows.
				JSONArray array = jObj.optJSONArray("list");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					AfterSalesService af = new AfterSalesService();
					af.setId(jo.optString("id"));
					af.setName(jo.optString("name"));
					af.setState(jo.optString("state"));
					// The opt getters fall back to "" for strings and 0 for numbers, so a missing
					// key never throws here.
					af.setTime(jo.optLong("time"));
					af.setPhone(jo.optString("phone"));
					af.setAddress(jo.optString("address"));
					af.setProvince(jo.optInt("province"));
					af.setCity(jo.optInt("city"));
					af.setArea(jo.optInt("area"));
					af.setFault(jo.optString("fault"));
					af.setDescription(jo.optString("description"));
					af.setRemark(jo.optString("remark"));
					// Every row parsed here gets type 3.
					af.setType(3);
					JSONArray jArray = jo.optJSONArray("images");
					// Joins the image names with commas, e.g. ["a.jpg","b.jpg"] becomes
					// "a.jpg,b.jpg"; a missing or empty array gives "".
					StringBuilder sb = new StringBuilder();
					for(int j=0;jArray != null && j<jArray.length();j++){
						sb.append(jArray.opt(j));
						if(j<jArray.length()-1){
							sb.append(",");
						}
					}
					af.setImageName(sb.toString());
					asServiceslist.add(af);
				}
				// An empty list opens the add screen with request code 101 on each load until
				// onActivityResult sets isStay.
				if (!isStay) {
					if (asServiceslist.size() == 0) {
						startActivityForResult(new Intent(OrderRepairsActivity.this, AddOrderRepairsActivity.class), 101);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 101 with result code 1111 sets isStay, which stops the add screen from
		// reopening on an empty list; nothing here clears it again.
		if (requestCode == 101 && resultCode == 1111) {
			isStay = true;
		}
	};
	
	private void showLoginDialog() {
		// Closing any earlier dialog first keeps repeated resumes from stacking several progress
		// windows.
		dismissLoginDialog();
		loginDialog = new ProgressDialog(OrderRepairsActivity.this);
		loginDialog.setMessage(getResources().getString(
				R.string.tip_signup_wait));
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.show();
	}
	protected void dismissLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}
}
