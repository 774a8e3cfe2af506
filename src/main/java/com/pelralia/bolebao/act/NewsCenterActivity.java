/*
 * Lists the stored push messages, lets the user open, delete or clear them, and switches push
 * receiving on or off. The list comes from XGMessageDao and feeds a NewsAdapter whose callbacks,
 * through deleteListener, report taps and delete requests by row index. A tap stores the index,
 * posts message 1001 and opens NewsDetailsActivity with the message's fields; the handler then
 * marks that message read and reloads the list from the DAO. The two switch images show the stored
 * receive setting, and tapping one flips the setting, registers or unregisters push, and starts
 * XGPushService.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.adapter.NewsAdapter;
import com.pelralia.bolebao.db.XGMessageDao;
import com.pelralia.bolebao.domain.XGMessage;
import com.pelralia.bolebao.listener.DeviceDeleteListener;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.List;

public class NewsCenterActivity extends Activity implements View.OnClickListener {

	// 推送关闭状态开关
	private ImageView iv_closed;
	// 消息中心listview
	private ListView lv_xgmessage;
	// 消息列表
	private List<XGMessage> xgliList;
	private Resources res;
	private XGMessage xgMessage;
	// 消息的xgmessageDao
	private XGMessageDao messageDao;
	// 消息系统适配
	private NewsAdapter newsAdapter;

	PreferenceStorage ps;
	// 推送打开状态开关
	private ImageView iv_open;

	private static final String TAG = "NewsCenterActivity";

	// 不显示标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_center);
		// 初始化共享参数
		ps = new PreferenceStorage(this);
		res = getResources();
		messageDao = new XGMessageDao();
		// 初始化View
		initView();

	}

	/**
	 * Row index set by the tap callback and read later by the 1001 branch, after the message is
	 * posted.
	 */
	private int index;
	public DeviceDeleteListener deleteListener = new DeviceDeleteListener() {

		@Override
		public void onCusClicListener(final int index) {
			NewsCenterActivity.this.index = index;
			// 将已读改变赋值
			handler.sendEmptyMessage(1001);
			Intent intent = new Intent(NewsCenterActivity.this,
					NewsDetailsActivity.class);
			intent.putExtra("content", xgliList.get(index).getXgcontent());
			intent.putExtra("date", xgliList.get(index).getReceiveTime());
			intent.putExtra("type", xgliList.get(index).getMsgType());
			String url = xgliList.get(index).getUrl();
			// The url extra is set only when the message has one; otherwise NewsDetailsActivity
			// reads null for it.
			if (!StringUtil.isEmpty(url)) {
				intent.putExtra("url", url);
			}
			startActivity(intent);

		}

		@Override
		public void ondeletetdevicelistener(final int index) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					NewsCenterActivity.this);
			builder.setMessage(getResources().getString(
					R.string.sure_delete));
			builder.setPositiveButton(getResources().getString(
					R.string.yes_delete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					XGMessageDao xgMessageDao = new XGMessageDao();
					// The row is deleted from the database, then removed from the in-memory list
					// at the same index, so both agree before the adapter redraws.
					xgMessageDao.deleteMessage((xgliList.get(index)));
					xgliList.remove(index);
					newsAdapter.notifyDataSetChanged();
					Log.i(TAG, "该行已被删除");
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(
					getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			builder.show();

		}

	};

	/** 处理查询信息的结果 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:

				// 将该消息标记为已读
				messageDao.markread((xgliList.get(index)));
				// 数据的绑定
				xgliList.clear();
				// The DAO returns a new list, so a new adapter is built and set; the old adapter
				// still holds the cleared list.
				xgliList = messageDao.getMyMessageList();
				// 适配
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// 初始化适配器
				newsAdapter = new NewsAdapter(NewsCenterActivity.this,
						xgliList, dm.widthPixels, deleteListener);
				lv_xgmessage.setAdapter(newsAdapter);
				newsAdapter.notifyDataSetChanged();

				break;
			// 删除全部消息后清空列表
			case 1002:
				// The list is cleared in place, so the existing adapter, which shares this list,
				// shows no rows.
				xgliList.clear();
				newsAdapter.notifyDataSetChanged();
				break;
			}

		}
	};

	private void initView() {
		// 删除所有消息
		TextView delete_allmessage = (TextView) findViewById(R.id.delete_allmessage);
		delete_allmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						NewsCenterActivity.this);
				builder.setMessage(getResources().getString(
						R.string.sure_delete_all_message));
				builder.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 删除所有消息
								messageDao.deleteAllMessage(xgMessage);
								handler.sendEmptyMessage(1002);
								dialog.dismiss();
							}
						});

				builder.setNegativeButton(
						getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		});

		// 开关打开关闭推送信息
		iv_open = (ImageView) findViewById(R.id.iv_open);
		iv_closed = (ImageView) findViewById(R.id.iv_closed);
		// 共享参数值判断是否接收信息
		if (ps.getmsg() == 1) {
			iv_closed.setVisibility(View.INVISIBLE);
			iv_open.setVisibility(View.VISIBLE);
		} else {
			iv_closed.setVisibility(View.VISIBLE);
			iv_open.setVisibility(View.INVISIBLE);
		}
		iv_open.setOnClickListener(this);
		iv_closed.setOnClickListener(this);

		xgliList = messageDao.getMyMessageList();
		lv_xgmessage = (ListView) findViewById(R.id.lv_ncforxg);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 适配器
		newsAdapter = new NewsAdapter(NewsCenterActivity.this, xgliList,
				dm.widthPixels, deleteListener);
		// The adapter is set only when the DAO returned a list; with null the list view stays
		// without an adapter.
		if (xgliList != null) {
			lv_xgmessage.setAdapter(newsAdapter);
		}

	}

	// 返回
	public void goBack(View view) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the open image turns push off: the switch flips, 0 is stored, and the device is
		// unregistered from push.
		case R.id.iv_open:
			iv_closed.setVisibility(View.VISIBLE);
			iv_open.setVisibility(View.INVISIBLE);
			ps.setreceivemsg(0);
			// 反注册
			XGPushManager.unregisterPush(this);
			Context context = getApplicationContext();
			Intent service = new Intent(context, XGPushService.class);
			context.startService(service);
			break;
		// Tapping the closed image turns push on: 1 is stored and the device registers for push
		// under the stored username.
		case R.id.iv_closed:
			iv_closed.setVisibility(View.INVISIBLE);
			iv_open.setVisibility(View.VISIBLE);
			ps.setreceivemsg(1);
			// 设备注册
			XGPushManager.registerPush(this, ps.getUsername());
			Context context1 = getApplicationContext();
			Intent service1 = new Intent(context1, XGPushService.class);
			context1.startService(service1);
			break;
		}
	}

}
