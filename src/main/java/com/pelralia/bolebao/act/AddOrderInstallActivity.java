/*
 * Lets the user book an installation visit. Contact phone, address and region are prefilled from
 * PreferenceStorage, and a dialog picks the visit date. The confirm button checks the fields,
 * fills an AfterSalesService with type 1 and runs OrderinstallTask on a new thread. A region
 * picked in RegionActivity comes back through onActivityResult, which puts the chosen ids straight
 * on aService and sets ischangeArea so that submission keeps them instead of the stored ones. The
 * task reports through handler, which re-enables the confirm button after a failure or closes the
 * screen after success; both back paths return result code 1111.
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
import android.util.Log;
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
import com.pelralia.bolebao.engine.OrderinstallTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DateUtils;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;

import java.util.Calendar;

public class AddOrderInstallActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AddOrderInstallActivity";

	private RelativeLayout rl_install_ordertime;

	private TextView tv_tl_ordertime;
	private EditText et_tl_contactname;
	private EditText et_tl_contactphone;
	private EditText et_install_add;
	private RelativeLayout rl_install_region;
	private TextView tv_tl_contactregion;
	private String region;
	private AfterSalesService aService;
	/**
	 * Set once RegionActivity has returned a region; while it is false, submission copies the
	 * stored province, city and area ids into aService.
	 */
	private boolean ischangeArea;
	private DatePicker datePicker;
	/**
	 * Date chosen in the picker dialog. The month is zero-based as in Calendar, so the positive
	 * button adds one when formatting; hour is only used to choose the earliest bookable day.
	 */
	private int year, month, day, hour;
	private Resources res ;
	private PreferenceStorage ps;
	/**
	 * Created with the activity on the UI thread, so messages sent to it from the worker thread
	 * running OrderinstallTask are handled where views and toasts may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 0 and 8738 show an error toast and re-enable the confirm button that onClick
			// disabled, so the user can retry; 4369 shows the time carried in msg.obj and closes
			// the screen.
			switch (msg.what) {
			case 0:
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(AddOrderInstallActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
				findViewById(R.id.bt_install_confirm).setEnabled(true);
				break;

			case 4369:
				String time = (String) msg.obj;
				Toast.makeText(AddOrderInstallActivity.this, getResources().getString(R.string.order_time)+":"+ time, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 8738:
				Toast.makeText(AddOrderInstallActivity.this, getResources().getString(R.string.tip_order_fail), Toast.LENGTH_LONG).show();
				findViewById(R.id.bt_install_confirm).setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, which is why it comes ahead of
		// the super call and the layout inflation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order_install);
		res = getResources();
		// aService is created once and shared: onActivityResult may set the region ids on it, and
		// the confirm click fills in the rest.
		aService = new AfterSalesService();
		initview();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initview() {
		ps = new PreferenceStorage(this);
		rl_install_ordertime = (RelativeLayout) findViewById(R.id.rl_install_ordertime);
		rl_install_ordertime.setOnClickListener(this);

		tv_tl_ordertime = (TextView) this.findViewById(R.id.tv_tl_ordertime);
		et_tl_contactname = (EditText) this.findViewById(R.id.et_tl_contactname);
		et_tl_contactphone = (EditText) this
				.findViewById(R.id.et_tl_contactphone);
		// The stored user profile prefills phone, address and region; region is also copied into
		// the field that the submit check reads.
		et_tl_contactphone.setText(ps.getUsername());
		et_install_add = (EditText) this.findViewById(R.id.et_install_add);
		et_install_add.setText(ps.getUseraddress());
		rl_install_region = (RelativeLayout) findViewById(R.id.rl_install_region);
		tv_tl_contactregion = (TextView) this
				.findViewById(R.id.tv_tl_contactregion);
		tv_tl_contactregion.setText(ps.getUserArea());
		this.region = ps.getUserArea();
		rl_install_region.setOnClickListener(this);
		Button bt_install_confirm = (Button) findViewById(R.id.bt_install_confirm);
		bt_install_confirm.setOnClickListener(this);

	}

	/**
	 * Returns result code 1111 to the caller, the same code the back key sends in onKeyDown.
	 */
	public void goBack(View v) {
		setResult(1111);
		finish();
	}

	@Override
	public void onClick(View v) {
		Resources res = getResources();
		switch (v.getId()) {
		case R.id.rl_install_ordertime:
			showdatapick();
			break;
		case R.id.rl_install_region:

			Intent intent = new Intent(this, RegionActivity.class);
			this.startActivityForResult(intent, 1000);
			break;
		// Checks run in a fixed order: phone present, phone format via TestUtils.isMobileNum,
		// name, address, region, date. The first failure shows a BuguDialog hint and breaks out of
		// the switch without submitting.
		case R.id.bt_install_confirm:
			String contactphone = et_tl_contactphone.getText().toString().trim();
			String contactname = et_tl_contactname.getText().toString().trim();
			String address = et_install_add.getText().toString().trim();
			String time = tv_tl_ordertime.getText().toString().trim();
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
			if (StringUtil.isEmpty(region)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_infomation));
				break;
			}
			if (StringUtil.isEmpty(time)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_infomation));
				break;
			}

			// Without a picked region the stored ids are used; otherwise the ids set in
			// onActivityResult are already on aService and are kept.
			if (!ischangeArea) {
				aService.setProvince(ps.getUserpro());
				aService.setCity(ps.getUsercity());
				aService.setArea(ps.getUserxain());
			}

			aService.setAddress(address);
			aService.setName(contactname);
			aService.setPhone(contactphone);
			aService.setType(1);
			// time is the "year-month-day" text written by the date dialog, for example "Y-5-7"
			// for month index 4 and day 7, and DateUtils.getdaytime converts it for the request.
			aService.setTime(DateUtils.getdaytime(time));
			// Disabling the button before starting the thread stops a second tap from sending a
			// duplicate order; the handler turns it back on after a failure.
			v.setEnabled(false);
			OrderinstallTask orTask = new OrderinstallTask(AddOrderInstallActivity.this, handler, aService);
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
		tv_datapicktitle.setText(res.getString(R.string.select_order_time));

		// Both the picker's starting date and its minimum come from the current time shifted
		// forward by one or two days.
		Calendar c = Calendar.getInstance();
		Log.i(TAG, "c - time: " + (c.getTimeInMillis() - System.currentTimeMillis()));
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		System.out.println("----------------hour:" + hour);
		// 中午前可预约次日，之后最早后天
		if (hour < 12) {
			// Example: at 11:59 the preset and the minimum are tomorrow, and at 12:00 they are the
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
		// The minimum is the shifted instant including the current time of day, so earlier days
		// cannot be selected in the picker.
		datePicker.setMinDate(c.getTimeInMillis());
		// The listener keeps the activity's year, month and day fields in step with the picker,
		// because the positive button reads those fields and not the picker.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				AddOrderInstallActivity.this.year = year;
				AddOrderInstallActivity.this.month = monthOfYear;
				AddOrderInstallActivity.this.day = dayOfMonth;
			}
		});
		builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Example: year Y, month index 11 and day 3 give "Y-12-3", with no zero
						// padding.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 for request 1000 counts as a chosen region; any other result leaves
		// region, the ids and ischangeArea unchanged.
		if ((requestCode == 1000) && (resultCode == 100)) {
			Bundle bundle = data.getExtras();
			ischangeArea = true;
			region = bundle.getString("regionname");
			aService.setProvince(bundle.getInt("proid"));
			aService.setCity(bundle.getInt("cityid"));
			aService.setArea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid") + "-----" + bundle.getInt("cityid") + "-----" + bundle.getInt("areaid"));
			tv_tl_contactregion.setText(region);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends result 1111 and finishes, matching goBack, and returns true so the default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1111);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
