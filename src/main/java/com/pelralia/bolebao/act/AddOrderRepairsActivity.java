/*
 * Collects a home repair order through a form with contact phone, name, region, street address,
 * appointment date, fault type, a description and up to three cropped photos, then submits it in
 * the background. Each photo slot is tracked by a name stored in PreferenceStorage (repairicon1 to
 * 3), and those names are cleared on start. Tapping an empty slot runs a chain: changeIcon chooses
 * camera or album, onActivityResult sends the image to startPhotoZoom, and the crop result fills
 * the slot and calls saveicon. Submission validates the fields, fills the shared AfterSalesService
 * and runs OrderRepairsTask on a new thread, which reports back through handler.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.db.ImageQueueDao;
import com.pelralia.bolebao.domain.AfterSalesService;
import com.pelralia.bolebao.domain.ImageQueue;
import com.pelralia.bolebao.engine.OrderRepairsTask;
import com.pelralia.bolebao.service.MySyncService;
import com.pelralia.bolebao.storage.FileStorage;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DateUtils;
import com.pelralia.bolebao.utils.TestUtils;
import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.UUID;

/**
 * Serves as the click listener for the form rows, the submit button and the photo slots, and as
 * the long-click listener that offers deletion of a filled slot.
 */
public class AddOrderRepairsActivity extends Activity implements View.OnClickListener,View.OnLongClickListener {
	
	/**
	 * Request codes for the photo chain; the region and fault pickers use the literal codes 1000
	 * and 2000, which do not collide with these.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAPTURE = 2;
	private static final int REQUEST_PICTURE_CUT = 3;
	private static final String TAG = "AddOrderRepairsActivity";
	public static final int NET_ERROR = 0x1001;
	public static final int ORDER_SUCCESS = 0x1002;
	public static final int ORDER_FAIL = 0x1003;
	/**
	 * A single order object per activity; the region result, the fault result and the submit step
	 * each write into it, so values persist across repeated submit attempts.
	 */
	private AfterSalesService aService;
	
	private EditText et_tl_contactphone,et_tl_contactname,et_install_add;
	private RelativeLayout rl_install_ordertime,rl_install_region;
	private DatePicker datePicker;// 预约时间
	/**
	 * Date chosen in the picker; month is zero-based as in Calendar and gets +1 only when
	 * formatted for display.
	 */
	private int year,month,day,hour;
	private Button bt_install_confirm;
	private EditText et_addairs_description;
	private TextView tv_tl_contactregion,tv_tl_ordertime,tv_selecttrouble;
	private ImageView iv_reppic1,iv_reppic2,iv_reppic3;
	private RelativeLayout rl_selecttrouble;
	/**
	 * Slot index 1 to 3 targeted by the current photo chain; set on tap and read later in
	 * onActivityResult and saveicon, so it must not change while a pick or crop is in progress.
	 */
	private int addTimes = 0;
	/**
	 * Becomes true once the region picker returns; until then submit takes the province, city and
	 * area from the stored profile.
	 */
	private boolean ischangeArea;
	protected Resources res;
	private Dialog dialog;
	private RelativeLayout taking_pictures_btn, from_the_album_to_choose_btn;
	/**
	 * Last cropped bitmap; saveImage writes this one to disk.
	 */
	private Bitmap avatar;
    /**
     * File the camera writes into, created just before the capture intent and read when the
     * capture result arrives.
     */
    protected File tempFile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_addorder_repairs);
		aService = new AfterSalesService();
		initview();
	}
	
	private void initview() {
		// The three slot names are blanked on every start, because submit, tap and long-press
		// decide whether a slot is filled only from these stored values.
		ps = new PreferenceStorage(this);
		ps.setRepairicon1("");
		ps.setRepairicon2("");
		ps.setRepairicon3("");
		res = this.getResources();
		
		rl_install_ordertime = (RelativeLayout) findViewById(R.id.rl_move_install_ordertime);
		rl_install_ordertime.setOnClickListener(this);
		tv_tl_ordertime = (TextView) findViewById(R.id.tv_tl_ordertime);
		et_tl_contactname = (EditText) findViewById(R.id.et_tl_contactname);
		et_tl_contactphone = (EditText) findViewById(R.id.et_tl_contactphone);
		// Phone is prefilled with the stored username, which the submit step then checks with
		// TestUtils.isMobileNum.
		et_tl_contactphone.setText(ps.getUsername());
		et_install_add = (EditText) findViewById(R.id.et_move_install_add);
		et_install_add.setText(ps.getUseraddress());
		bt_install_confirm = (Button) findViewById(R.id.bt_moveinstall_confirm);
		bt_install_confirm.setOnClickListener(this);
		tv_tl_contactregion = (TextView) findViewById(R.id.tv_tl_contactregion);
		tv_tl_contactregion.setText(ps.getUserArea());
		rl_install_region = (RelativeLayout) findViewById(R.id.rl_install_region);
		rl_install_region.setOnClickListener(this);
		rl_selecttrouble = (RelativeLayout) findViewById(R.id.rl_selecttrouble);
		rl_selecttrouble.setOnClickListener(this);
		et_addairs_description = (EditText) findViewById(R.id.et_addairs_description);
		tv_selecttrouble = (TextView) findViewById(R.id.tv_selecttrouble);
		iv_reppic1 = (ImageView) findViewById(R.id.iv_reppic1);
		iv_reppic1.setOnClickListener(this);
		iv_reppic2 = (ImageView) findViewById(R.id.iv_reppic2);
		iv_reppic2.setOnClickListener(this);
		iv_reppic3 = (ImageView) findViewById(R.id.iv_reppic3);
		iv_reppic3.setOnClickListener(this);
		// Long-press only offers deletion when the slot already has a stored name.
		iv_reppic1.setOnLongClickListener(this);
		iv_reppic2.setOnLongClickListener(this);
		iv_reppic3.setOnLongClickListener(this);
	}
	
	public void goBack(View v) {
		// Same result code as the hardware back key in onKeyDown.
		setResult(0x457);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Local res shadows the field of the same name.
		Resources res = getResources();
		switch (v.getId()) {
		case R.id.rl_install_region:
			Intent intent = new Intent(this, RegionActivity.class);
			// Answered in onActivityResult with result code 100 and the extras regionname, proid,
			// cityid and areaid.
			startActivityForResult(intent, 1000);
			break;
		case R.id.rl_move_install_ordertime:
			// 获取订单时间
			showdatapick();
			break;
		case R.id.bt_moveinstall_confirm:
			// 确认订单提交当前的报修信息
			String contactphone = et_tl_contactphone.getText().toString().trim();
			String contactname = et_tl_contactname.getText().toString().trim();
			String address = et_install_add.getText().toString().trim();
			String time = tv_tl_ordertime.getText().toString().trim();
			if(StringUtil.isEmpty(contactphone)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_phone));
				break;
			}
			if(!TestUtils.isMobileNum(contactphone)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_invalid_phoneNum));
				break;
			}
			if (StringUtil.isEmpty(contactname)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_contactname));
				break;
			}
			// The region label and the street address are checked separately, but both report the
			// same tip_no_address hint.
			if(StringUtil.isEmpty(tv_tl_contactregion.getText().toString())) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_address));
				break;
			}
			if(StringUtil.isEmpty(address)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_address));
				break;
			}
			if(StringUtil.isEmpty(time)) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_infomation));
				break;
			}
			if(StringUtil.isEmpty(et_addairs_description.getText().toString()) || StringUtil.isEmpty(tv_selecttrouble.getText().toString())) {
				new BuguDialog(this).hint(res.getString(R.string.tip_no_infomation));
				break;
			}
			String description = et_addairs_description.getText().toString();
			// Length is measured on the untrimmed text, while the trimmed text is what gets sent.
			if(description.length() > 100) {
				Toast.makeText(this,res.getString(R.string.descripiton_too_long),Toast.LENGTH_LONG).show();
				break;
			}
			
			// 地址未修改过时,使用用户资料中的省市县
			if(!ischangeArea) {
				aService.setProvince(ps.getUserpro());
				aService.setCity(ps.getUsercity());
				aService.setArea(ps.getUserxain());
			}
			
			aService.setAddress(address);
			aService.setName(contactname);
			aService.setPhone(contactphone);
			// Type is fixed at 3 for every order sent from this screen.
			aService.setType(3);
			// The label holds the year-month-day text built by the date dialog, for example
			// "2024-3-5", with no zero padding; DateUtils.getdaytime converts it.
			aService.setTime(DateUtils.getdaytime(time));
			aService.setDescription(et_addairs_description.getText().toString().trim());
			// Joins the non-empty slot names with commas in slot order, for example slot 1 empty,
			// slot 2 "a.png", slot 3 "b.png" gives "a.png,b.png". When all three are empty no
			// branch matches, and the image name is left as it was.
			if(StringUtil.isEmpty(ps.getRepairicon1()) && !StringUtil.isEmpty(ps.getRepairicon2()) && !StringUtil.isEmpty(ps.getRepairicon3())) {
				aService.setImageName(ps.getRepairicon2() + ","+ ps.getRepairicon3());
			}else if(StringUtil.isEmpty(ps.getRepairicon2()) && !StringUtil.isEmpty(ps.getRepairicon1()) && !StringUtil.isEmpty(ps.getRepairicon3())) {
				aService.setImageName(ps.getRepairicon1() + "," + ps.getRepairicon3());
			}else if(StringUtil.isEmpty(ps.getRepairicon3())&&!StringUtil.isEmpty(ps.getRepairicon1())&&!StringUtil.isEmpty(ps.getRepairicon2())) {
				aService.setImageName(ps.getRepairicon1()+","+ps.getRepairicon2());
			}else if(StringUtil.isEmpty(ps.getRepairicon1())&&StringUtil.isEmpty(ps.getRepairicon2())&&!StringUtil.isEmpty(ps.getRepairicon3())) {
				aService.setImageName(ps.getRepairicon3());
			}else if(StringUtil.isEmpty(ps.getRepairicon1())&&StringUtil.isEmpty(ps.getRepairicon3())&&!StringUtil.isEmpty(ps.getRepairicon2())) {
				aService.setImageName(ps.getRepairicon2());
			}else if(StringUtil.isEmpty(ps.getRepairicon2())&&StringUtil.isEmpty(ps.getRepairicon3())&&!StringUtil.isEmpty(ps.getRepairicon1())) {
				aService.setImageName(ps.getRepairicon1());
			}else if(!StringUtil.isEmpty(ps.getRepairicon1())&&!StringUtil.isEmpty(ps.getRepairicon2())&&!StringUtil.isEmpty(ps.getRepairicon3())) {
				aService.setImageName(ps.getRepairicon1()+","+ps.getRepairicon2()+","+ps.getRepairicon3());
			}
			
			// Disabling the button blocks a second submission; handler re-enables it on codes 0
			// and 0x2222, and success finishes the activity.
			v.setEnabled(false);
			// The handler field is created on the UI thread with the activity, so the task's
			// messages are handled on that thread and may touch views.
			OrderRepairsTask orTask = new OrderRepairsTask(this,handler,aService);
			new Thread(orTask).start();
			break;
		case R.id.rl_selecttrouble:
			// 跳转至故障分类界面
			Intent intent2 = new Intent(this,TroubleActivity.class);
			startActivityForResult(intent2, 2000);
			break;
		case R.id.iv_reppic1: //故障图片A
			// addTimes is set before the picker opens so the later crop result lands in this slot.
			addTimes = 1;
			if(StringUtil.isEmpty(ps.getRepairicon1())) {
				changeIcon();
			}else {
				showbigImage(1);
			}
			break;
		case R.id.iv_reppic2: // 故障图片B
			addTimes = 2;
			if(StringUtil.isEmpty(ps.getRepairicon2())) {
				changeIcon();
			}else {
				showbigImage(2);
			}
			break;
		case R.id.iv_reppic3: //故障图片C
			addTimes = 3;
			if(StringUtil.isEmpty(ps.getRepairicon3())) {
				changeIcon();
			}else {
				showbigImage(3);
			}
			break;
		}
	}
	
	/**
	 * Shows the slot's current drawable enlarged in a dialog with no title; index 1 to 3 picks the
	 * slot, and any other value leaves the image empty.
	 */
	private void showbigImage(int index) { 
		Dialog previewDialog = new Dialog(this);
		previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = (View) View.inflate(this, R.layout.dialog_big_image, null);
		previewDialog.setContentView(view);
		WindowManager m = getWindowManager();  
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		WindowManager.LayoutParams p = previewDialog.getWindow().getAttributes();  //获取对话框当前的参数值

		// Both dimensions use the screen width, so the preview is a square as wide as the screen.
		p.height = (int) d.getWidth();   //高度设置为屏幕宽度
		p.width = (int) d.getWidth();    //宽度设置为屏幕宽度
		previewDialog.getWindow().setAttributes(p);
		ImageView previewImage = (ImageView) view.findViewById(R.id.iv_big_image);
		switch (index) {
		case 1:
			previewImage.setBackground(iv_reppic1.getDrawable());
			break;
		case 2:
			previewImage.setBackground(iv_reppic2.getDrawable());
			break;
		case 3:
			previewImage.setBackground(iv_reppic3.getDrawable());
			break;
		}
		previewDialog.show();
	}
	
	
	/**
	 * Opens a date dialog whose earliest date depends on the time of day: before 12:00 it is
	 * tomorrow, otherwise the day after. For example, 11:30 on the 10th gives the 11th, and 14:00
	 * on the 10th gives the 12th. Each opening resets year, month and day to that minimum, even if
	 * the dialog is then cancelled.
	 */
	private void showdatapick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = (View) View.inflate(this, R.layout.pro_dialog_time, null);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR); // 获取当前年份
		month = c.get(Calendar.MONTH);// 获取当前月份
		day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		hour = c.get(Calendar.HOUR_OF_DAY); // 获取当前时
		if(hour < 12) {
			c.add(Calendar.DATE, +1); // 中午前最早可预约明天
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		}else {
			c.add(Calendar.DATE, +2); // 中午后最早可预约后天
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		}
		
		builder.setView(view);
		datePicker = (DatePicker) view.findViewById(R.id.pro_datePicker);
		// The minimum carries the current time of day, so earlier dates cannot be picked.
		datePicker.setMinDate(c.getTimeInMillis());
		TextView tv_datapicktitle = (TextView) view.findViewById(R.id.tv_datapicktitle);
		tv_datapicktitle.setText(res.getString(R.string.order_time));
		// The listener copies every change into the fields, because the positive button reads the
		// fields and not the picker.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				AddOrderRepairsActivity.this.year = year;
				AddOrderRepairsActivity.this.month = monthOfYear;
				AddOrderRepairsActivity.this.day = dayOfMonth;
			}
		});

		builder.setPositiveButton(res.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Month is zero-based, so a picked March, which is month 2, is shown as
						// "3".
						String ordertime = String.valueOf(year) + "-"
								+ String.valueOf(month + 1) + "-"
								+ String.valueOf(day);
						tv_tl_ordertime.setText(ordertime);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A region result marks the area as changed so submit keeps these IDs instead of the
		// profile ones.
		if(requestCode == 1000 && resultCode == 100) {
			Bundle bundle = data.getExtras();
			String region = bundle.getString("regionname");
			// 设置工单的省市县
			ischangeArea = true;
			aService.setProvince(bundle.getInt("proid"));
			aService.setCity(bundle.getInt("cityid"));
			aService.setArea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid") + "-----" + bundle.getInt("cityid") + "-----" + bundle.getInt("areaid"));
			tv_tl_contactregion.setText(region);
		}
		
		// The fault text both labels the row and goes into the order; submit rejects an empty
		// label.
		if(requestCode == 2000 && resultCode == 100) {
			// 得到了选择的故障类型
			Bundle bundle = data.getExtras();
			String trouble = bundle.getString("trouble");
			tv_selecttrouble.setText(trouble);
			aService.setFault(trouble);
		} 
		
		// With EXTRA_OUTPUT the photo is written to tempFile, so the crop reads that file and
		// ignores data.
		if (requestCode == REQUEST_CAPTURE ) {
			// 选择了拍照后之后会到这里来
			if (tempFile != null && resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile));
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			// 选择了从相册获取后之后会到这里来
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == REQUEST_PICTURE_CUT && data != null) {
			// 无论是拍照还是从相册获取图片后，都到这里来。
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo != null) {
					avatar = photo;
					// addTimes decides which thumbnail shows the bitmap; the same index is used by
					// saveicon.
					if(addTimes == 1) {
						iv_reppic1.setImageBitmap(avatar);
					}else if(addTimes == 2) {
						iv_reppic2.setImageBitmap(avatar);
					}else if(addTimes == 3) {
						iv_reppic3.setImageBitmap(avatar);
					}
					// If saving fails, the thumbnail still shows the image, but the slot name
					// stays unchanged, so submit and tap still treat the slot as it was.
					saveicon();
				}
			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		// 照片裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		int mIconSize = res.getDimensionPixelSize(R.dimen.icon_size);
		intent.putExtra("outputX", mIconSize);
		intent.putExtra("outputY", mIconSize);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PICTURE_CUT);
	}
	
	/**
	 * Writes avatar to a new file and, for the slot in addTimes, adds the file name to
	 * ImageQueueDao when it differs from the slot's stored name, then stores it as that slot's
	 * name. Nothing happens when saveImage returns null or addTimes is outside 1 to 3.
	 */
	public void saveicon() {
		String imageName = saveImage();
		if (imageName != null) {
			if (addTimes == 1) {
				if (!imageName.equals(ps.getRepairicon1())) {
					ImageQueue iq = new ImageQueue();
					iq.setImageName(imageName);
					new ImageQueueDao().addImage(iq);
				}
				ps.setRepairicon1(imageName);
			} else if (addTimes == 2) {
				if (!imageName.equals(ps.getRepairicon2())) {
					ImageQueue iq = new ImageQueue();
					iq.setImageName(imageName);
					new ImageQueueDao().addImage(iq);
				}
				ps.setRepairicon2(imageName);
			} else if(addTimes == 3) {
				if (!imageName.equals(ps.getRepairicon3())) {
					ImageQueue iq = new ImageQueue();
					iq.setImageName(imageName);
					new ImageQueueDao().addImage(iq);
				}
				ps.setRepairicon3(imageName);
			}
		}
	}
	
	/**
	 * Message codes from the order task: 0 is a network failure, 0x1111 is success with the order
	 * time string in obj, and 0x2222 is a refused order. Success shows the time, starts
	 * MySyncService and finishes; both failures re-enable the submit button.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 网络错误
				String tip_connect_server_fail = AddOrderRepairsActivity.this.getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(AddOrderRepairsActivity.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
				bt_install_confirm.setEnabled(true);
				break;
			case 0x1111:
				String time = (String) msg.obj;
				String order_success = AddOrderRepairsActivity.this.getResources().getString(R.string.order_time);
				Toast.makeText(AddOrderRepairsActivity.this, order_success + ":" + time, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(AddOrderRepairsActivity.this, MySyncService.class);
				AddOrderRepairsActivity.this.startService(intent);
				AddOrderRepairsActivity.this.finish();
				break;
			case 0x2222:
				Toast.makeText(AddOrderRepairsActivity.this, AddOrderRepairsActivity.this.getResources().getString(R.string.tip_order_fail), Toast.LENGTH_LONG).show();
				bt_install_confirm.setEnabled(true);
				break;
			}
		};
	};
	
	/**
	 * Assigned in initview; every slot check and the profile defaults read through it.
	 */
	PreferenceStorage ps;
	
	/**
	 * Saves avatar as PNG under a random UUID name in the icon directory and returns only the file
	 * name. PNG is lossless, so the quality value 100 has no effect. A FileNotFoundException is
	 * logged and yields null.
	 */
	protected String saveImage() {
		File iconDir = new FileStorage().getIconDir();
		String imageName = UUID.randomUUID().toString()+".png";
		File file = new File(iconDir, imageName);
		if(!file.exists()){
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				avatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
				return null;
			} finally {
				StreamUtil.safeClose(fos);
			}
		}
		return imageName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with the same result code as goBack, so the caller cannot tell the two
		// apart.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(0x457);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()) {
		case R.id.iv_reppic1:
			if (!StringUtil.isEmpty(ps.getRepairicon1())) {
				showDeleteDialog(1);
			}
			break;
		case R.id.iv_reppic2:
			if (!StringUtil.isEmpty(ps.getRepairicon2())) {
				showDeleteDialog(2);
			}
			break;
		case R.id.iv_reppic3:
			if (!StringUtil.isEmpty(ps.getRepairicon3())) {
				showDeleteDialog(3);
			}
			break;
		}
		return true;
	}
	
	/**
	 * Confirming resets the thumbnail to the placeholder drawable and blanks the slot name, which
	 * makes the slot empty again for tap and submit; the saved file and its queue entry are left
	 * alone.
	 */
	private void showDeleteDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.sure_delete));
		builder.setPositiveButton(getResources().getString(R.string.yes_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (index) {
				case 1:
					iv_reppic1.setImageResource(R.drawable.shouhou_gengduo);
					ps.setRepairicon1("");
					break;
				case 2:
					iv_reppic2.setImageResource(R.drawable.shouhou_gengduo);
					ps.setRepairicon2("");
					break;
				case 3:
					iv_reppic3.setImageResource(R.drawable.shouhou_gengduo);
					ps.setRepairicon3("");
					break;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	// 切换图标
    private void changeIcon() {
        // The dialog is kept in a field so the camera and album listeners can dismiss it after
        // launching their intent.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.camero_icon_dailog,
  				null);
        dialog.setContentView(view);
        final Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        taking_pictures_btn = (RelativeLayout) view.findViewById(R.id.taking_pictures_btn);
        taking_pictures_btn.setOnClickListener(new cameroOnClickListener());
        from_the_album_to_choose_btn = (RelativeLayout) view.findViewById(R.id.from_the_album_to_choose_btn);
        from_the_album_to_choose_btn.setOnClickListener(new cameroOnClickListener());
        TextView cm_change_icon = (TextView) view.findViewById(R.id.cm_change_icon);
        cm_change_icon.setText(res.getString(R.string.guzhang_images));
    }
    
    /**
     * Inner, non-static class so it can reach dialog, tempFile and startActivityForResult of the
     * activity.
     */
    class cameroOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
  			case R.id.from_the_album_to_choose_btn:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
				dialog.dismiss();
				break;
			case R.id.taking_pictures_btn:
				// If no temp file can be created, nothing is launched and the choice dialog stays
				// open.
				tempFile = new FileStorage().createTempFile();
				if (tempFile != null) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(camera, REQUEST_CAPTURE);
					dialog.dismiss();
				}
				break;
  			}
		}
    }
    
}
