/*
 * Books a move-and-reinstall service. The form has contact phone and name, an address with its
 * region, a second address with its own region, and a visit date; everything except name and date
 * is prefilled from PreferenceStorage. RegionActivity requests 1000 and 2000 set the first and the
 * second set of region ids on aService and set ischangeArea and ischageArea2. Any region not
 * picked falls back to the stored ids at submission. The confirm button checks the fields, fills
 * aService with type 2 and runs OrderMoveinstallTask on a new thread. Its replies reach handler,
 * which re-enables confirm after a failure or closes the screen after success.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.AfterSalesService;
import com.pelralia.bolebao.engine.OrderMoveinstallTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DateUtils;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;

import java.util.Calendar;

/**
 * @function 售后服务提交订单
 *
 */
public class AddOrderMoveInstallActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "AddOrderMoveInstallActivity";

	private RelativeLayout rl_install_ordertime;

	private TextView tv_tl_ordertime;
	private EditText et_tl_contactname;
	private EditText et_tl_contactphone;
	private EditText et_install_add;
	private EditText et_move_install_add;
	private AfterSalesService aService;
	/**
	 * True once request 1000 has returned a region; while it is false, submission copies the
	 * stored province, city and area ids into aService.
	 */
	private boolean ischangeArea;
	private DatePicker datePicker;
	private int year, month, day, hour;
	private Resources res;
	private PreferenceStorage ps;
	private TextView tv_tl_contactregion;
	private String region;
	/**
	 * Label of the second region, the one whose ids go into the to-province, to-city and to-area
	 * fields of aService; it starts with the stored area.
	 */
	private TextView zhuangjidizhi;

	/**
	 * Bound to the UI thread when the activity is built. what 0 and 8738 show an error toast and
	 * re-enable bt_moveinstall_confirm, which onClick disabled; 4369 shows the time in msg.obj and
	 * finishes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(AddOrderMoveInstallActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
				findViewById(R.id.bt_moveinstall_confirm).setEnabled(true);
				break;

			case 4369:
				String time = (String) msg.obj;
				Toast.makeText(AddOrderMoveInstallActivity.this, getResources().getString(R.string.order_time) + ":" + time, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 8738:
				Toast.makeText(AddOrderMoveInstallActivity.this, getResources().getString(R.string.tip_order_fail), Toast.LENGTH_LONG).show();
				findViewById(R.id.bt_moveinstall_confirm).setEnabled(true);
				break;
			}
		}
	};
	/**
	 * Counterpart of ischangeArea for request 2000; while it is false, the to-region ids fall back
	 * to the stored ones.
	 */
	private boolean ischageArea2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, so it comes ahead of the super call
		// and the layout inflation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addorder_move_install);
		res = getResources();
		aService = new AfterSalesService();
		initview();

	}

	private void initview() {
		ps = new PreferenceStorage(this);

		RelativeLayout rl_move_region = (RelativeLayout) findViewById(R.id.rl_move_region);
		rl_move_region.setOnClickListener(this);
		RelativeLayout rl_moveinstall_region = (RelativeLayout) findViewById(R.id.rl_moveinstall_region);
		rl_moveinstall_region.setOnClickListener(this);
		rl_install_ordertime = (RelativeLayout) findViewById(R.id.rl_move_install_ordertime);
		rl_install_ordertime.setOnClickListener(this);

		tv_tl_ordertime = (TextView) findViewById(R.id.tv_tl_ordertime);
		// These date fields are set to today here, but showdatapick overwrites them before its
		// positive button can read them.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		et_tl_contactname = (EditText) findViewById(R.id.et_tl_contactname);
		et_tl_contactphone = (EditText) findViewById(R.id.et_tl_contactphone);
		et_tl_contactphone.setText(ps.getUsername());
		et_install_add = (EditText) findViewById(R.id.et_install_add);
		et_install_add.setText(ps.getUseraddress());
		et_move_install_add = (EditText) findViewById(R.id.et_move_install_add);
		// Both address fields start with the same stored address.
		et_move_install_add.setText(ps.getUseraddress());

		zhuangjidizhi = (TextView) findViewById(R.id.tv_zhuangjidizhi);
		// Both region labels start with the stored area, and the submit checks read these labels.
		// Without any picking they pass whenever the stored area is not empty.
		zhuangjidizhi.setText(ps.getUserArea());
		tv_tl_contactregion = (TextView) findViewById(R.id.tv_tl_contactregion);
		tv_tl_contactregion.setText(ps.getUserArea());

		Button bt_install_confirm = (Button) findViewById(R.id.bt_moveinstall_confirm);
		bt_install_confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Resources res = getResources();
		switch (v.getId()) {
		case R.id.rl_move_install_ordertime:
			showdatapick();
			break;
		case R.id.rl_move_region:

			Intent intent = new Intent(this, RegionActivity.class);
			// Request code 1000 marks the first region and 2000 below marks the second;
			// onActivityResult uses the code to decide which set of aService fields to fill.
			this.startActivityForResult(intent, 1000);
			break;
		case R.id.rl_moveinstall_region:

			Intent intent2 = new Intent(this, RegionActivity.class);
			this.startActivityForResult(intent2, 2000);
			break;
		case R.id.bt_moveinstall_confirm:

			String contactphone = et_tl_contactphone.getText().toString().trim();
			String contactname = et_tl_contactname.getText().toString().trim();
			String address = et_install_add.getText().toString().trim();
			String time = tv_tl_ordertime.getText().toString().trim();
			String toaddress = et_move_install_add.getText().toString().trim();
			// Checks run in order: phone present, phone format, name, first address, second region
			// label, first region label, date. The first failure shows a hint and breaks out
			// without submitting.
			if (StringUtil.isEmpty(contactphone)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_phone));
				break;
			} else {
				if (!TestUtils.isMobileNum(contactphone)) {
					new BuguDialog(this).hint(res.getString(R.string.tip_invalid_phoneNum));
					break;
				}
			}
			if (StringUtil.isEmpty(contactname)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_contactname));
				break;
			}

			if (StringUtil.isEmpty(address)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_address));
				break;
			}

			if (StringUtil.isEmpty(zhuangjidizhi.getText().toString())) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_address));
				break;
			}
			if (StringUtil.isEmpty(tv_tl_contactregion.getText().toString())) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_address));
				break;
			}

			if (StringUtil.isEmpty(time)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_infomation));
				break;
			}

			// Each region falls back to the stored ids on its own, so picking just one leaves the
			// other at the stored province, city and area.
			if (!ischangeArea) {
				aService.setProvince(ps.getUserpro());
				aService.setCity(ps.getUsercity());
				aService.setArea(ps.getUserxain());
			}

			if (!ischageArea2) {
				aService.setToprovince(ps.getUserpro());
				aService.setTocity(ps.getUsercity());
				aService.setToarea(ps.getUserxain());
			}

			aService.setAddress(address);
			aService.setName(contactname);
			aService.setPhone(contactphone);
			aService.setType(2);
			// time is the "year-month-day" text from the dialog, converted by
			// DateUtils.getdaytime; toaddress comes from the second address field.
			aService.setTime(DateUtils.getdaytime(time));
			aService.setToaddress(toaddress);
			// Disabling the button before starting the thread stops a second tap from sending a
			// duplicate order; the handler re-enables it after a failure.
			v.setEnabled(false);
			OrderMoveinstallTask orTask = new OrderMoveinstallTask(AddOrderMoveInstallActivity.this, handler, aService);
			new Thread(orTask).start();

			break;

		default:
			break;
		}
	}

	private void showdatapick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.pro_dialog_time, null);
		builder.setView(view);

		TextView tv_datapicktitle = (TextView) view.findViewById(R.id.tv_datapicktitle);
		tv_datapicktitle.setText(res.getString(R.string.order_time));

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);

		// 中午前可预约次日，之后最早后天
		if (hour < 12) {
			// Example: at 11:59 the earliest selectable day is tomorrow, and at 12:00 it is the
			// day after. Calendar.add carries over month and year ends.
			c.add(Calendar.DAY_OF_MONTH, 1);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);

		} else {
			c.add(Calendar.DAY_OF_MONTH, 2);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		datePicker = (DatePicker) view.findViewById(R.id.pro_datePicker);
		// The minimum includes the current time of day shifted by one or two days, so earlier days
		// cannot be selected.
		datePicker.setMinDate(c.getTimeInMillis());
		// The listener mirrors the picker into the year, month and day fields, and the positive
		// button formats those fields.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				AddOrderMoveInstallActivity.this.year = year;
				AddOrderMoveInstallActivity.this.month = monthOfYear;
				AddOrderMoveInstallActivity.this.day = dayOfMonth;
			}
		});
		builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Example: year Y, month index 0 and day 9 give "Y-1-9", with no zero padding.
				String ordertime = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
				tv_tl_ordertime.setText(ordertime);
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

	/**
	 * Returns result code 1111, the same code the back key sends in onKeyDown.
	 */
	public void goBack(View v) {
		setResult(1111);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 sets the first region's ids and its label tv_tl_contactregion; a result
		// code other than 100 leaves everything as it was.
		if ((requestCode == 1000) && (resultCode == 100)) {
			Bundle bundle = data.getExtras();
			ischangeArea = true;
			region = bundle.getString("regionname");
			aService.setProvince(bundle.getInt("proid"));
			aService.setCity(bundle.getInt("cityid"));
			aService.setArea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid") + "-----" + bundle.getInt("cityid") + "-----" + bundle.getInt("areaid"));
			tv_tl_contactregion.setText(this.region);
		}
		if ((requestCode == 2000) && (resultCode == 100)) {
			ischageArea2 = true;
			Bundle bundle = data.getExtras();
			// This local region shadows the field, so this branch changes only the zhuangjidizhi
			// label and the to-region ids.
			String region = bundle.getString("regionname");
			aService.setToprovince(bundle.getInt("proid"));
			aService.setTocity(bundle.getInt("cityid"));
			aService.setToarea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid") + "-----" + bundle.getInt("cityid") + "-----" + bundle.getInt("areaid"));
			zhuangjidizhi.setText(region);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends result 1111, finishes, and returns true so the default back handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1111);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
