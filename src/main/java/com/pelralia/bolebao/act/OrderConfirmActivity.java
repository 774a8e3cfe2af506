/*
 * Drives a screen that confirms an after-sales order carried in the launching Intent, lets the
 * user edit contact details, region, appointment date and (depending on the order type) a
 * destination address or a fault with up to three photos, then submits it. initview fills the form
 * from the order object, wires click handlers and, for type 3, starts one download thread per
 * stored image name. Background tasks report back through the shared handler, which fills photo
 * slots or closes the screen after a successful submit. The three photo slots live in
 * PreferenceStorage under repair icon 1 to 3, and the submit path joins the non-empty slot names
 * into the order's image list.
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
import com.pelralia.bolebao.engine.DownImagesTask;
import com.pelralia.bolebao.engine.OrderinstallTask;
import com.pelralia.bolebao.service.MySyncService;
import com.pelralia.bolebao.storage.FileStorage;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.BitmapUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for confirming an order; implements click and long-click so the three photo thumbnails
 * can share one handler for "add or preview" and one for "delete".
 */
public class OrderConfirmActivity extends Activity implements View.OnClickListener, View.OnLongClickListener{
	/**订单确认页面**/
	
	private static final String TAG = "OrderConfirmActivity";
	/**
	 * Shows the appointment date; set from the order in initview and rewritten when the date
	 * dialog is confirmed.
	 */
	private TextView time;
	private DatePicker datePicker;
	/**
	 * Date chosen in the picker; month is zero-based as in Calendar, so it is shifted by one when
	 * formatted.
	 */
	private int year,month,day;
	/**
	 * The order being confirmed; every form change is written into it and the same object is
	 * passed to the submit task.
	 */
	private AfterSalesService af;
	/** 定义存放图片的ImageView*/
	private ImageView iv_conpic1,iv_conpic2,iv_conpic3;

	/**
	 * Shows the destination region text for type 2 orders; submit is blocked for type 2 while it
	 * is empty.
	 */
	private TextView tv_con_chaijidizhi;
	private TextView tv_tl_contactregion;
	private TextView tv_controuble;

	/**
	 * Last region name returned by RegionActivity for request 1000.
	 */
	private String region;
	/** 当前添加的是第几张图片 1 2 3*/
	private int addTimes;
	/**
	 * The photo-source dialog opened by changeIcon; kept so the source listener can dismiss it.
	 */
	private Dialog dialog;
	/** 点击头像后从相册里选择或者进行拍照是弹出的对话框控件*/
	private RelativeLayout taking_pictures_btn,from_the_album_to_choose_btn;
	/** 传递头像信息的bitmap*/
	private Bitmap avatar;
	/** 拍照后将图片暂时存储的文件 用于裁剪后返回新的图片*/
	protected File tempFile;
	/** 1代表从相册选择照片 2代表拍照 3代表裁剪*/
	private static final int REQUEST_PICK_IMAGE = 1;
	/**
	 * Photo request codes 1 to 3 stay clear of the 1000, 2000 and 3000 codes used for region and
	 * fault selection, so onActivityResult can tell them apart.
	 */
	private static final int REQUEST_CAPTURE = 2;
	private static final int REQUEST_PICTURE_CUT = 3;
	
	private PreferenceStorage ps;
	private Resources res;
	/** 要下载的图片的名称数组*/
	private String[] sourceStrArray;
	/**
	 * Holds the result of the last getregion call.
	 */
	private String regionaddress = "";
	private EditText et_confirminstall_add;
	private EditText et_con_description;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//requestWindowFeature   ------  需要在setContentView()之前调用,根据参数设置隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderconfirm);
		
		res = getResources();
		
		// The order must be passed as a Serializable extra under this key; initview reads it
		// immediately, so the screen relies on it being present.
		af = ((AfterSalesService) getIntent().getSerializableExtra("AfterSalesService"));
		
		initview();
		
		
		
	}
	/**
	 * Binds all views, fills them from the order, and shows only the sections that match the order
	 * type: 1 sets the install title, 2 reveals the destination address and region rows, 3 reveals
	 * fault and description rows and loads photos.
	 */
	private void initview() {
		ps = new PreferenceStorage(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		final EditText name = (EditText) findViewById(R.id.et_tl_contactname);
		final EditText phone = (EditText) findViewById(R.id.et_dialogtl_contactphone);
		time = (TextView) findViewById(R.id.tv_tl_ordertime);
		final EditText address = (EditText) findViewById(R.id.et_install_add);
		tv_tl_contactregion = (TextView) findViewById(R.id.tv_tl_contactregion);
		RelativeLayout rl_install_region = (RelativeLayout) findViewById(R.id.rl_orderconfirm_region);
		Button bt_install_confirm=(Button)findViewById(R.id.bt_install_confirm);
		
		
		iv_conpic1 = (ImageView) findViewById(R.id.iv_conpic1);
		iv_conpic2 = (ImageView) findViewById(R.id.iv_conpic2);
		iv_conpic3 = (ImageView) findViewById(R.id.iv_conpic3);
		
		iv_conpic1.setOnClickListener(this);
		iv_conpic2.setOnClickListener(this);
		iv_conpic3.setOnClickListener(this);
		
		iv_conpic1.setOnLongClickListener(this);
		iv_conpic2.setOnLongClickListener(this);
		iv_conpic3.setOnLongClickListener(this);

		bt_install_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// These setters run before validation, so the order keeps the typed values even
				// when a check below rejects the submit.
				af.setPhone(phone.getText().toString().trim());
				af.setName(name.getText().toString().trim());
				af.setAddress(address.getText().toString().trim());
				
				// Checks run in a fixed order and only the first failing one shows a hint: name,
				// phone, phone format, address, region, then fault for type 3, then destination
				// address and region for type 2.
				if (StringUtil.isEmpty(name.getText().toString())) {
					new BuguDialog(OrderConfirmActivity.this).hint(getResources().getString(R.string.tip_no_infomation));
				}else if(StringUtil.isEmpty(phone.getText().toString())){
					new BuguDialog(OrderConfirmActivity.this).hint(getResources().getString(R.string.tip_no_infomation));
				}else if (!TestUtils.isMobileNum(phone.getText().toString())) {
					new BuguDialog(OrderConfirmActivity.this).hint(getResources().getString(R.string.tip_invalid_phoneNum));
				}else if(StringUtil.isEmpty(address.getText().toString())){
					new BuguDialog(OrderConfirmActivity.this).hint(getResources().getString(R.string.tip_no_infomation));
				}else if (StringUtil.isEmpty(tv_tl_contactregion.getText().toString())) {
					new BuguDialog(OrderConfirmActivity.this).hint(getResources().getString(R.string.tip_no_infomation));
				} else if (StringUtil.isEmpty(tv_controuble.getText().toString().toString()) && af.getType() == 3) {
					new BuguDialog(OrderConfirmActivity.this).hint(getResources().getString(R.string.tip_no_infomation));
				}
				else if(af.getType() == 2 && (StringUtil.isEmpty(et_confirminstall_add.getText().toString().toString()) || StringUtil.isEmpty(tv_con_chaijidizhi.getText().toString().toString()))){
					new BuguDialog(OrderConfirmActivity.this).hint(getResources().getString(R.string.tip_no_infomation));
				}else {
				// Only type 2 carries a destination address, so it is copied into the order only
				// here.
				if(af.getType() == 2){	
					af.setToaddress(et_confirminstall_add.getText().toString().toString());
				}	
				if(af.getType() == 3){
					String description = et_con_description.getText().toString();
					// Descriptions over 100 characters stop the submit with a toast; exactly 100
					// is accepted.
					if(description.length() > 100){
						Toast.makeText(OrderConfirmActivity.this, getResources().getString(R.string.descripiton_too_long), Toast.LENGTH_LONG).show();
						return;
					}else{
						af.setDescription(et_con_description.getText().toString().toString());	
						// The branches build a comma-separated list of the non-empty photo slots
						// in slot order, e.g. slots 1 and 3 set as "a" and "c" give "a,c"; all
						// empty gives an empty string.
						if(StringUtil.isEmpty(ps.getRepairicon1()) && !StringUtil.isEmpty(ps.getRepairicon2()) && !StringUtil.isEmpty(ps.getRepairicon3())){
							af.setImageName(ps.getRepairicon2() + "," + ps.getRepairicon3());
						}else if (StringUtil.isEmpty(ps.getRepairicon2()) && !StringUtil.isEmpty(ps.getRepairicon1()) && !StringUtil.isEmpty(ps.getRepairicon3())) {
							af.setImageName(ps.getRepairicon1() + "," + ps.getRepairicon3());
						}else if (StringUtil.isEmpty(ps.getRepairicon3()) && !StringUtil.isEmpty(ps.getRepairicon1()) && !StringUtil.isEmpty(ps.getRepairicon2())) {
							af.setImageName(ps.getRepairicon1() + "," + ps.getRepairicon2());
						}
						else if (StringUtil.isEmpty(ps.getRepairicon1()) && StringUtil.isEmpty(ps.getRepairicon2()) && !StringUtil.isEmpty(ps.getRepairicon3())) {
							af.setImageName(ps.getRepairicon3());
						}
						else if (StringUtil.isEmpty(ps.getRepairicon1()) && StringUtil.isEmpty(ps.getRepairicon3()) && !StringUtil.isEmpty(ps.getRepairicon2())) {
							af.setImageName(ps.getRepairicon2());
						}
						else if (StringUtil.isEmpty(ps.getRepairicon2()) && StringUtil.isEmpty(ps.getRepairicon3()) && !StringUtil.isEmpty(ps.getRepairicon1())) {
							af.setImageName(ps.getRepairicon1());
						}
						else if (!StringUtil.isEmpty(ps.getRepairicon1()) && !StringUtil.isEmpty(ps.getRepairicon2()) && !StringUtil.isEmpty(ps.getRepairicon3())) {
							af.setImageName(ps.getRepairicon1() + "," + ps.getRepairicon2() + "," + ps.getRepairicon3());
							String s = ps.getRepairicon1() + "," + ps.getRepairicon2() + "," + ps.getRepairicon3();
							Log.i(TAG, s);
						}else {
							af.setImageName("");
						}
						
					}
				}
				
				// Submission runs on a plain thread; its outcome arrives later as a handler
				// message, where success closes the screen.
				OrderinstallTask orTask = new OrderinstallTask(OrderConfirmActivity.this, handler, af);
				new Thread(orTask).start();
				
				}
			}
		});
		rl_install_region.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderConfirmActivity.this, RegionActivity.class);
				// Request 1000 fills the contact region; the result is read in onActivityResult
				// only when the result code is 100.
				startActivityForResult(intent, 1000);
			}
		});
		if (af.getType() == 1) {
			tv_title.setText(res.getString(R.string.order_install_machine));
			
		}
		
		//机子转移紧凑服务部分
		RelativeLayout rl_confirmintalladdress = (RelativeLayout) findViewById(R.id.rl_confirm_intalladdress);
		RelativeLayout rl_moveinstall_region = (RelativeLayout) findViewById(R.id.rl_moveinstall_region);
		
		et_confirminstall_add = (EditText) findViewById(R.id.et_confirminstall_add);
		
		tv_con_chaijidizhi = (TextView) findViewById(R.id.tv_zhuangjiregion);
		
		rl_moveinstall_region.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderConfirmActivity.this, RegionActivity.class);
				// Request 3000 fills the destination region shown for type 2 orders.
				startActivityForResult(intent, 3000);
			}
		});
		
		if (af.getType() == 2) {
			tv_title.setText(res.getString(R.string.order_move_machine));
			rl_confirmintalladdress.setVisibility(View.VISIBLE);
			rl_moveinstall_region.setVisibility(View.VISIBLE);
			
			TextView tv_con_zhuangzhi = (TextView) findViewById(R.id.tv_con_zhuangzhi);
			tv_con_zhuangzhi.setText(res.getString(R.string.install_machine_address));
			
			TextView chaijidizhi = (TextView) findViewById(R.id.tv_con_chaijidizhi);
			chaijidizhi.setText(res.getString(R.string.order_chaiji_address));
			
			
		}
		
		
		//维修部分
		RelativeLayout rl_conselecttrouble = (RelativeLayout) findViewById(R.id.rl_conselecttrouble);
		RelativeLayout rl_description = (RelativeLayout) findViewById(R.id.rl_description);
		
		
		tv_controuble = (TextView) findViewById(R.id.tv_con_selecttrouble);
		
		rl_conselecttrouble.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderConfirmActivity.this, TroubleActivity.class);
				// Request 2000 fills the fault text used by type 3 orders.
				startActivityForResult(intent, 2000);
			}
		});
		
		
		et_con_description = (EditText) findViewById(R.id.et_con_description);
		
		if(af.getType() == 3){
			tv_title.setText(res.getString(R.string.order_repairs));
			rl_conselecttrouble.setVisibility(View.VISIBLE);
			rl_description.setVisibility(View.VISIBLE);
			
			// The slots are cleared first so that only images downloaded for this order end up
			// stored; each slot is refilled when its download message arrives.
			ps.setRepairicon1("");
			ps.setRepairicon2("");
			ps.setRepairicon3("");
			
			String sourceStr = af.getImageName();
			
			//下载图片
			if (!StringUtil.isEmpty(sourceStr)) {
				
				// 图片名以逗号分隔
				sourceStrArray = sourceStr.split(",");
				for (int i = 0; i < sourceStrArray.length; i++) {
					// One thread per image name; each finished download is matched by name in the
					// handler's 0x1121 case.
					DownImagesTask dt = new DownImagesTask(OrderConfirmActivity.this, handler, sourceStrArray[i]);
					
					new Thread(dt).start();
					
				}
			}
		}
		
		
		
		
		name.setText(af.getName());
		phone.setText(af.getPhone());
		time.setText(DateUtils.longTime2String(af.getTime()));
		address.setText(af.getAddress());
		tv_controuble.setText(af.getFault());
		et_con_description.setText(af.getDescription());
		// Both region lines are rebuilt from numeric ids through getregion, which looks the names
		// up in the stored region list.
		tv_con_chaijidizhi.setText(getregion(af.getToprovince(), af.getTocity(), af.getToarea()));
		
		tv_tl_contactregion.setText(getregion(af.getProvince(), af.getCity(), af.getArea()));
		
		et_confirminstall_add.setText(af.getToaddress());
		
		RelativeLayout rl_install_ordertime = (RelativeLayout) findViewById(R.id.rl_install_ordertime);
		rl_install_ordertime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdatapick();
			}
		});
	}

	/**
	 * Same value as the handler case for a finished image download.
	 */
	public static final int SYNCH_DOWN_SUCCESS = 0x1121;
	/**
	 * Runs on the main thread, so background tasks post here to touch views; the message what code
	 * selects the action and obj carries a string.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x0000:
				// 0x0000 is shown as a server connection failure.
				Toast.makeText(OrderConfirmActivity.this, getResources().getString(R.string.tip_connect_server_fail), Toast.LENGTH_LONG).show();
				break;
				//订单提交返回处理
			case 0x1111:
				
				String result = (String)msg.obj;
			 
				// On 0x1111 the returned string is shown after the order time label, the sync
				// service is started, and the screen closes.
				Toast.makeText(OrderConfirmActivity.this, res.getString(R.string.order_time)+":"+result, Toast.LENGTH_LONG).show();
				
				//启动同步服务
				Intent intent = new Intent(OrderConfirmActivity.this, MySyncService.class);
				startService(intent);
				
				finish();
				
				
				break;
				//图片下载完成处理
			case 0x1121:
				String imagetask = (String)msg.obj;
				// The downloaded name is compared against the array positions in order; the first
				// match picks the thumbnail and slot, so a name outside the first three entries is
				// ignored.
				if (sourceStrArray.length > 0 && imagetask.equals(sourceStrArray[0])) {
					
						iv_conpic1.setImageBitmap(setIcon(sourceStrArray[0]));
						ps.setRepairicon1(sourceStrArray[0]);
				}else if (sourceStrArray.length > 1 && imagetask.equals(sourceStrArray[1])) {
					
						iv_conpic2.setImageBitmap(setIcon(sourceStrArray[1]));
						ps.setRepairicon2(sourceStrArray[1]);
				}else if (sourceStrArray.length > 2 && imagetask.equals(sourceStrArray[2])) {
					
						iv_conpic3.setImageBitmap(setIcon(sourceStrArray[2]));
						ps.setRepairicon3(sourceStrArray[2]);
					
					
				}
				break;
			case 0x2222:
				String failbecause = (String)msg.obj;
				// 0x2222 carries a failure text that is shown as it is.
				Toast.makeText(OrderConfirmActivity.this, failbecause, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	/**
	 * Opens a date dialog whose earliest selectable day depends on the current hour: before 12:00
	 * it is tomorrow, from 12:00 on it is the day after tomorrow, e.g. at hour 15 the picker
	 * starts two days ahead.
	 */
	private void showdatapick() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.pro_dialog_time, null);// 获取layout
		Calendar c = Calendar.getInstance();// 获取日历
		year = c.get(Calendar.YEAR);// 获取年份
		month = c.get(Calendar.MONTH);// 获取月份
		day = c.get(Calendar.DATE);// 获取日
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if(hour < 12){
			c.add(Calendar.DATE, 1);
			year = c.get(Calendar.YEAR);// 获取年份
			month = c.get(Calendar.MONTH);// 获取月份
			day = c.get(Calendar.DATE);// 获取日
		}else {
			c.add(Calendar.DATE, 2);
			year = c.get(Calendar.YEAR);// 获取年份
			month = c.get(Calendar.MONTH);// 获取月份
			day = c.get(Calendar.DATE);// 获取日
		}
			
		
		builder.setView(view);
		
		TextView tv_datapicktitle = (TextView) view.findViewById(R.id.tv_datapicktitle);
		tv_datapicktitle.setText(res.getString(R.string.select_order_time));
		
		datePicker = (DatePicker) view.findViewById(R.id.pro_datePicker);
		// The minimum date uses the shifted calendar, so earlier days cannot be chosen in the
		// picker.
		datePicker.setMinDate(c.getTimeInMillis());
		
		
		// The listener only stores the picked fields; the order is not changed until the positive
		// button is pressed.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				OrderConfirmActivity.this.year = year;
				OrderConfirmActivity.this.month = monthOfYear;
				OrderConfirmActivity.this.day = dayOfMonth;
			}
		});
		builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Formats without zero padding and with the month shifted by one, e.g. month index
				// 2 and day 5 give "...-3-5", which is then parsed back into a time for the order.
				String ordertime = String.valueOf(year) + "-"
						+ String.valueOf((month + 1)) + "-"
						+ String.valueOf(day);
				time.setText(ordertime);
				af.setTime(DateUtils.getdaytime(ordertime));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();// 关闭dialog
			}
		});
		builder.show();
	}
	/**
	 * Handles region, fault and photo results; the three selection cases each need result code
	 * 100, while the photo cases use their own checks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//地址选择和故障选择返回时的处理
		if (requestCode == 1000 && resultCode == 100) {
			// The region screen returns the display name plus province, city and area ids, which
			// are written into the order's contact fields.
			Bundle bundle = data.getExtras();
			region = bundle.getString("regionname");
			af.setProvince(bundle.getInt("proid"));
			af.setCity(bundle.getInt("cityid"));
			af.setArea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid")+"-----"+ bundle.getInt("cityid")+"-----"+bundle.getInt("areaid"));
			tv_tl_contactregion.setText(region);
		}
		if (requestCode == 2000 && resultCode == 100) {
			Bundle bundle = data.getExtras();
			String trouble = bundle.getString("trouble");
			tv_controuble.setText(trouble);
			af.setFault(trouble);
		}
		if (requestCode == 3000 && resultCode == 100) {
			Bundle bundle = data.getExtras();
			String region = bundle.getString("regionname");
			
			af.setToprovince(bundle.getInt("proid"));
			af.setTocity(bundle.getInt("cityid"));
			af.setToarea(bundle.getInt("areaid"));
			System.out.println(bundle.getInt("proid")+"-----"+ bundle.getInt("cityid")+"-----"+bundle.getInt("areaid"));
			tv_con_chaijidizhi.setText(region);
		}
		//拍照后返回头像处理start
				if (requestCode == REQUEST_CAPTURE) {
					if (tempFile != null && resultCode == RESULT_OK) {
						// A captured photo goes to the crop step; the crop result is what actually
						// fills the slot.
						startPhotoZoom(Uri.fromFile(tempFile));
					}
				} else if (requestCode == REQUEST_PICK_IMAGE) {
					if (data != null) {
						startPhotoZoom(data.getData());
					}
				} else if (requestCode == REQUEST_PICTURE_CUT) {
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							// The crop intent asks for the image inline, so the bitmap is read
							// from the "data" extra.
							Bitmap resultBitmap = (Bitmap) extras.getParcelable("data");
							if (resultBitmap != null) {
								avatar = resultBitmap;
								// addTimes was set when the empty thumbnail was tapped, so it
								// decides which slot receives the cropped image.
								if(addTimes == 1){
									iv_conpic1.setImageBitmap(avatar);
								}else if (addTimes == 2) {
									iv_conpic2.setImageBitmap(avatar);
								}else if (addTimes == 3) {
									iv_conpic3.setImageBitmap(avatar);
								}
								
								// Saves the cropped bitmap and records its file name in the
								// current slot.
								saveicon();
							}
						}
					}
				}
	}
	/**
	 * Scans the stored region list once, checking each entry's areaCode against all three ids, and
	 * joins the names with dashes; an empty area name gives "province-city", otherwise
	 * "province-city-area".
	 */
	public String getregion(int proid, int cityid, int areaid){
		String pro = "";
		String city = "";
		String area = "";
		// With no stored region data, or ids that match nothing, the names stay empty and the
		// result is just "-".
		String region = ps.getUserregion();
		if (!StringUtil.isEmpty(region)) {
			
			try {
				// The stored text is expected to be a JSON object with a "list" array of entries
				// that have areaCode and areaName; a parse error leaves the names found so far.
				JSONObject obj = new JSONObject(region);
				JSONArray ar = obj.optJSONArray("list");
				
				for (int i = 0; i < ar.length(); i++) {
					JSONObject jo = ar.getJSONObject(i);
					int areaCode = jo.optInt("areaCode");
					if (areaCode == proid) {
						pro = jo.optString("areaName");
					}

					if (areaCode == cityid) {
						city = jo.optString("areaName");
					}
					if (areaCode == areaid) {
						area = jo.optString("areaName");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (StringUtil.isEmpty(area)) {
			regionaddress = pro + "-" + city;
		}else {
			regionaddress = pro + "-" + city + "-" + area;
		}
		
		return regionaddress;
	}
	
	
	/** 
     * 通过文件名获取图片 
     *  
     * @param imagename 
     */ 
    private Bitmap setIcon(String imagename) { 
    	// Loads the image by its file name through BitmapUtil; used for thumbnails filled by
    	// downloads.
    	Bitmap bm = BitmapUtil.getBitmapIcon(getApplicationContext(), imagename);
        return bm; 
    } 
	
	//goBack
	public void goBack(View v) {
		// Closes the screen without submitting.
		finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_conpic1:
			if (StringUtil.isEmpty(ps.getRepairicon1())) {
				addTimes = 1;
				changeIcon();
			}else {
				showbigImage(1);
			}
			break;
		case R.id.iv_conpic2:
			if (StringUtil.isEmpty(ps.getRepairicon2())) {
				addTimes = 2;
				changeIcon();
			}else {
				showbigImage(2);
			}
			break;
		case R.id.iv_conpic3:
			if (StringUtil.isEmpty(ps.getRepairicon3())) {
				addTimes = 3;
				changeIcon();
			}else {
				showbigImage(3);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows the chosen thumbnail in a square dialog whose width and height are both the display
	 * width.
	 */
	private void showbigImage(int imageIndex) {
		Dialog previewDialog = new Dialog(this);
		previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.dialog_big_image, null);
		previewDialog.setContentView(view);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = previewDialog.getWindow().getAttributes();

		
		params.height = display.getWidth();
		params.width = display.getWidth();
		previewDialog.getWindow().setAttributes(params);
		
		ImageView previewImage = (ImageView) view.findViewById(R.id.iv_big_image);
		switch (imageIndex) {
		case 1:
			// The thumbnail's current drawable is reused as the preview background, so the preview
			// shows what the slot already displays.
			previewImage.setBackground(iv_conpic1.getDrawable());
			break;
		case 2:
			previewImage.setBackground(iv_conpic2.getDrawable());
			break;
		case 3:
			previewImage.setBackground(iv_conpic3.getDrawable());
			break;
		default:
			break;
		}
		
		previewDialog.show();
	}
	
	/**切换头像的方法*/
	private void changeIcon() {

		// Shows a centered dialog offering camera or gallery; both buttons share one listener that
		// tells them apart by view id.
		final Window window;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏和信息栏的显示
		View view = LayoutInflater.from(this).inflate(R.layout.camero_icon_dailog,null);
		dialog.setContentView(view);	   
		window = dialog.getWindow(); 
		
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
		/** 拍照上传图片*/
		taking_pictures_btn=(RelativeLayout)view.findViewById(R.id.taking_pictures_btn);
		taking_pictures_btn.setOnClickListener(new cameroOnClickListener());
		/** 从相册里选择图片*/
		from_the_album_to_choose_btn=(RelativeLayout)view.findViewById(R.id.from_the_album_to_choose_btn);
		from_the_album_to_choose_btn.setOnClickListener(new cameroOnClickListener());

		TextView cm_change_icon=(TextView)view.findViewById(R.id.cm_change_icon);
		cm_change_icon.setText(res.getString(R.string.guzhang_images));

	}
	/**
	 * Starts the camera or gallery for the slot in addTimes and closes the source dialog.
	 */
	class cameroOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.taking_pictures_btn:
				 // The camera writes into a temp file so the crop step can read it; if the file
				 // cannot be created nothing starts and the dialog stays open.
				 tempFile = new FileStorage().createTempFile();
					if (tempFile != null) {
						Intent  intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						startActivityForResult(intent, REQUEST_CAPTURE);
						dialog.dismiss();
					}
				break;
			case R.id.from_the_album_to_choose_btn:
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Gallery pick is limited to images; the returned Uri is sent to the crop step.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
				dialog.dismiss();
				break;

			default:
				break;
			}
		

		}  
		
	}
	/**
	 * Writes the current bitmap to a file and stores the name in the slot given by addTimes;
	 * nothing changes when saving fails.
	 */
	public void saveicon(){

		String imageName = saveImage();
		if(imageName != null){
		if (addTimes == 1) {
			// A name is queued in the image database only when it differs from the one already in
			// the slot, so re-storing the same name adds no second queue entry.
			if (!imageName.equals(ps.getRepairicon1())) {
				ImageQueue iq = new ImageQueue();
				iq.setImageName(imageName);
				new ImageQueueDao().addImage(iq);
			}
			ps.setRepairicon1(imageName);
		}else if (addTimes == 2) {
			if (!imageName.equals(ps.getRepairicon2())) {
				ImageQueue iq = new ImageQueue();
				iq.setImageName(imageName);
				new ImageQueueDao().addImage(iq);
			}
			ps.setRepairicon2(imageName);
		}else if (addTimes == 3) {
			if (!imageName.equals(ps.getRepairicon3())) {
				ImageQueue iq = new ImageQueue();
				iq.setImageName(imageName);
				new ImageQueueDao().addImage(iq);
			}
			ps.setRepairicon3(imageName);
		}
			
		}
	
	}

	/**将头像保存到本地中*/
	protected String saveImage() {

		// 获取图片资源
		Bitmap bitmap = avatar;
		
		// Each save uses a new random name with a .png suffix in the icon directory, so the file
		// normally does not exist yet and is written.
		FileStorage fs = new FileStorage();
		File iconDir = fs.getIconDir();
		String imageName = UUID.randomUUID().toString() + ".png";
		File file = new File(iconDir, imageName);
		if (!file.exists()) {	
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument has no effect. If opening the file
				// fails, no name is returned.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				String msg = e.getMessage();
				Log.e(TAG, msg, e);
				return null;
			}finally{
				// The stream is closed in finally whether writing succeeded or opening failed.
				StreamUtil.safeClose(fos);
			}
		}
		
		return imageName;
	}
	
	/**开始裁剪头像*/
	 private void startPhotoZoom(Uri uri) {
			// Requests a square crop (aspect 1:1) sized to the icon_size dimension on both sides,
			// with the result returned inline for the crop result case.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// set the params
			intent.putExtra("crop", "true");
			//设置裁剪框的大小比例 1:1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			//裁剪框内大小固定
			int mIconSize = res.getDimensionPixelSize(R.dimen.icon_size);
			intent.putExtra("outputX", mIconSize);
			intent.putExtra("outputY", mIconSize);
			// 是否返回图片数据 false返回uri true返回数据
			intent.putExtra("return-data", true);
			
			startActivityForResult(intent, REQUEST_PICTURE_CUT);
		}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.iv_conpic1:
			if (!StringUtil.isEmpty(ps.getRepairicon1())) {
				showDeleteDialog(1);
				
			}
			break;
		case R.id.iv_conpic2:
			if (!StringUtil.isEmpty(ps.getRepairicon2())) {
				showDeleteDialog(2);
				
			}
			break;
		case R.id.iv_conpic3:
			if (!StringUtil.isEmpty(ps.getRepairicon3())) {
				showDeleteDialog(3);
				
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Confirming resets the thumbnail to the placeholder image and empties the slot name, so the
	 * next tap adds a photo again; the image file and queue entry are left as they are.
	 */
	private void showDeleteDialog(final int imageIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.sure_delete));
		builder.setPositiveButton(getResources().getString(R.string.yes_delete), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (imageIndex) {
				case 1:
					iv_conpic1.setImageResource(R.drawable.shouhou_gengduo);
					ps.setRepairicon1("");
					break;
				case 2:
					iv_conpic2.setImageResource(R.drawable.shouhou_gengduo);
					ps.setRepairicon2("");
					break;
				case 3:
					iv_conpic3.setImageResource(R.drawable.shouhou_gengduo);
					ps.setRepairicon3("");
					break;	
				default:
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
}
