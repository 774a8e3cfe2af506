/*
 * Lets the signed-in user view and edit a profile held in PreferenceStorage. initView fills the
 * widgets and the year, month, day, sex, value, region and iconName fields from preferences, and
 * dialogs and picker activities then change those fields. A new avatar goes from camera or gallery
 * through a square crop into saveImage and save, which write a PNG and queue its name. The confirm
 * button checks the form, copies the fields into myUserinfo and runs ChangeUserInfoTask on a new
 * thread with handler. On success the handler writes most fields back to preferences, broadcasts
 * an icon change, starts MySyncService and closes the screen.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.db.ImageQueueDao;
import com.pelralia.bolebao.domain.ImageQueue;
import com.pelralia.bolebao.domain.Userinfo;
import com.pelralia.bolebao.engine.ChangeUserInfoTask;
import com.pelralia.bolebao.service.MySyncService;
import com.pelralia.bolebao.storage.FileStorage;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.BitmapUtil;
import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.UUID;

public class UserInfoActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = "UserInfoActivity";
	
	/**
	 * Request codes for the gallery, camera and crop activities; the region picker uses the
	 * literal 3000 instead.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAPTURE = 2;
	private static final int REQUEST_PICTURE_CUT = 3;

	private TextView tv_userinfo_name;
	private ImageView iv_userinfo_pic;
	private RelativeLayout rl_bir;
	private TextView tv_userinfo_bir;
	private int year;
	private int month;
	private int day;
	private RelativeLayout rl_userinfo_changenickname;
	private EditText et_userinfo_shownick;
	private RadioButton rb_userinf_male;
	private RadioButton rb_userinfo_female;
	private RadioGroup rg_uif_gendle;
	private RelativeLayout rl_userinfo_peodrink;
	private TextView tv_userinfo_num;
	private RelativeLayout rl_add;
	private EditText et_userinfo_add;
	protected Resources res;
	private String username;
	private DatePicker datePicker;
	private RelativeLayout taking_pictures_btn;
	private RelativeLayout from_the_album_to_choose_btn;
	private Dialog dialog;
	/**
	 * Path handed to the camera as its output file; onActivityResult reads it again, so it must
	 * survive until the capture returns.
	 */
	protected File tempFile;
	/**
	 * Cropped bitmap set in onActivityResult and written out by saveImage.
	 */
	private Bitmap avatar;
	private TextView tv_tl_contactregion;
	private RelativeLayout rl_area;
	private String region;
	private String birthday;
	PreferenceStorage ps;
	private Userinfo myUserinfo;
	
	private ProgressDialog asyndialog;
	
	/**
	 * Message codes that handler reacts to; each of the three dismisses the progress dialog.
	 */
	public static final int NETERROR = 0x1101;//网络错误
	public static final int CHANGE_SUCCES = 0x1102; //更改成功
	public static final int CHANGE_FAIL = 0x1103;  //更改失败
	
	/**
	 * Number of people, kept within the picker's range of 1 to 6; the default 3 is replaced from
	 * preferences in initView.
	 */
	private int value=3;
	
	private int areaid;
	
	/**
	 * 1 means male and 2 means female, both for preferences and for the request.
	 */
	private int sex=1;
	
	/**
	 * File name of the avatar in the icon directory; null or empty means no avatar, which decides
	 * what a tap on the image does.
	 */
	private String iconName;
	 /**
	  * Set by the delete dialog and cleared by save; the success handler then stores an empty
	  * photo name.
	  */
	 private boolean isDeleteIcon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		res = getResources();
		ps = new PreferenceStorage(this);
		initView();
	}



	

	/** 初始化组件 */
	private void initView() {
		myUserinfo = new Userinfo();
		// 用户名
		tv_userinfo_name = (TextView) findViewById(R.id.tv_userinfo_name);
		username = ps.getUsername();
		value=ps.getUsercount();
		tv_userinfo_name.setText(username);
		
		

		// 用户头像
		
		iv_userinfo_pic = (ImageView) findViewById(R.id.iv_userinfo_pic);
		iv_userinfo_pic.setOnClickListener(this);
		iv_userinfo_pic.setOnLongClickListener(this);
		// A stored photo name of the literal text "null" is treated the same as an empty one.
		if((!ps.getUserPhoto().equals("null"))&&!StringUtil.isEmpty(ps.getUserPhoto())){
			iconName = ps.getUserPhoto();
			setUserIcon();
		}else{
			iv_userinfo_pic.setImageResource(R.drawable.camera);
		}
		
		rl_bir = (RelativeLayout) findViewById(R.id.rl_bir);
		rl_bir.setOnClickListener(this);
		tv_userinfo_bir = (TextView) findViewById(R.id.tv_userinfo_bir);
		// Defaults the date to today; Calendar months start at 0.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH); // month是从0开始的，所以6说明是7月
		day = c.get(Calendar.DATE);
		if(StringUtil.isEmpty(ps.getBirthday())){
			// Month index 6 is shown as 7. The birthday field stays null on this path, so unless a
			// date is confirmed the request carries null and the success handler leaves the stored
			// birthday alone.
			tv_userinfo_bir.setText(String.valueOf(year) + '-' + String.valueOf(month + 1) + '-' + String.valueOf(day));
		}else{
			tv_userinfo_bir.setText(ps.getBirthday());
			birthday = ps.getBirthday();
			// Expects "year-month-day" with three numeric parts.
			String[] sourceStrArray = birthday.split("-");
			year = Integer.parseInt(sourceStrArray[0]);
			// 存储的月份从1开始，DatePicker的月份从0开始
			month = Integer.parseInt(sourceStrArray[1]) - 1;
			day = Integer.parseInt(sourceStrArray[2]);
		}
		
		// 分数

		TextView tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score.setText(ps.getUserScore() + res.getString(R.string.score));
		// 获得的昵称
		rl_userinfo_changenickname = (RelativeLayout) findViewById(R.id.rl_userinfo_changenickname);
		rl_userinfo_changenickname.setOnClickListener(this);
		et_userinfo_shownick = (EditText) findViewById(R.id.et_userinfo_shownick);
		if(!StringUtil.isEmpty(ps.getUsernickname())){
			et_userinfo_shownick.setText(ps.getUsernickname());
		}
		

		// 饮水人数和性别
		
		rl_userinfo_peodrink = (RelativeLayout) findViewById(R.id.rl_userinfo_peodrink);
		tv_userinfo_num = (TextView) findViewById(R.id.tv_userinfo_num);
		// A stored count of 0 leaves the label as laid out.
		if(ps.getUsercount()!=0){
			tv_userinfo_num.setText(ps.getUsercount() + res.getString(R.string.people));
		}
		
		rl_userinfo_peodrink.setOnClickListener(this);
		
		rb_userinf_male = (RadioButton) findViewById(R.id.rb_userinf_male);
		rb_userinfo_female = (RadioButton) findViewById(R.id.rb_userinfo_female);
		rg_uif_gendle = (RadioGroup) findViewById(R.id.rg_uif_gendle);
		// Any stored sex other than 1 shows as female and is sent as 2.
		if (ps.getUserSex() == 1) {
			rb_userinf_male.setChecked(true);
			sex = 1;
		} else {
			rb_userinfo_female.setChecked(true);
			sex = 2;
		}
		
		// Keeps sex in step with the radio group so the confirm button reads the current choice.
		rg_uif_gendle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rb_userinf_male.getId()) {
					sex = 1;
				} 
				if (checkedId == rb_userinfo_female.getId()) {
					sex = 2;
				}
			}
		});
		
		// 联系地址和区域
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		rl_add.setOnClickListener(this);
		et_userinfo_add = (EditText) findViewById(R.id.et_userinfo_add);
		if(!StringUtil.isEmpty(ps.getUseraddress())){
			et_userinfo_add.setText(ps.getUseraddress());
		}
		
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setOnClickListener(this);
		tv_tl_contactregion = (TextView) findViewById(R.id.tv_tl_contactregion);
		if(!StringUtil.isEmpty(ps.getUserArea())){
			tv_tl_contactregion.setText(ps.getUserArea());
			region = ps.getUserArea();
		}
		

		// 确认按钮
		Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userinfo_pic:
			Log.i(TAG,"icon" + ps.getUserPhoto());
			// With no avatar the tap opens the picker; otherwise it opens the preview, so
			// replacing an avatar first needs a long-press delete.
			if (StringUtil.isEmpty(iconName)) {
				changeIcon();
			} else {
				showbigImage();
			}
			break;
		case R.id.rl_bir:
			showdatapick();
			break;
		case R.id.rl_userinfo_peodrink:
			showdrinkpeople();
			break;
		case R.id.rl_area:
			// Answered in onActivityResult only when RegionActivity returns result code 100.
			startActivityForResult(new Intent(UserInfoActivity.this, RegionActivity.class), 3000);
			break;
		case R.id.bt_confirm:
			// Checks run in order: address, then region, then nickname length; the first failure
			// shows a toast and nothing is sent.
			String address = et_userinfo_add.getText().toString().trim();
			if (StringUtil.isEmpty(address)) {
				Toast.makeText(this, res.getString(R.string.tip_no_address), Toast.LENGTH_SHORT).show();
			} else {
				if(StringUtil.isEmpty(tv_tl_contactregion.getText().toString())){
					Toast.makeText(this, res.getString(R.string.tip_no_infomation), Toast.LENGTH_SHORT).show();
				} else{
					String nickname = et_userinfo_shownick.getText().toString().trim();
					if (StringUtil.isEmpty(nickname)) {
						// An empty nickname clears the stored one at once, before the request
						// runs.
						ps.setUsernickname("");
					} 
					// Nicknames of more than 10 characters, for example 11, are rejected.
					if (!StringUtil.isEmpty(nickname)&&nickname.length() > 10){
						Toast.makeText(this, res.getString(R.string.tip_nickname_too_long), Toast.LENGTH_SHORT).show();
					} else {
						myUserinfo.setAddress(address);
						myUserinfo.setNickname(nickname);
						myUserinfo.setBithday(birthday);
						myUserinfo.setUsericon(iconName);
						myUserinfo.setPeodrink(value);
						myUserinfo.setSex(sex);
						// These three ids come from preferences, written when a region was picked.
						myUserinfo.setProvince(ps.getUserpro());
						myUserinfo.setCity(ps.getUsercity());
						myUserinfo.setArea(ps.getUserxain());
						myUserinfo.setCityarea(region);
						// Shown before the thread starts; handler dismisses it on any of its three
						// codes.
						showAsyncDialog();
						ChangeUserInfoTask changeinfo = new ChangeUserInfoTask(this, handler, myUserinfo);
						// Runs the network task off the main thread; results come back through
						// handler.
						new Thread(changeinfo).start();
					}
				
				}
			}

			break;
		}
	}
	
	 private void showdrinkpeople() {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			View v = View.inflate(this, R.layout.pro_dialog_numpicker, null);
			alertBuilder.setView(v);
			NumberPicker numberPicker = (NumberPicker) v.findViewById(R.id.drinkpeople);
			numberPicker.setMaxValue(6);
			numberPicker.setMinValue(1);
			// An initial value outside 1 to 6 is clamped by the picker.
			numberPicker.setValue(value);
			// The picker's choice is held apart from value (an unset 0 shows as another number). Only the
			// positive button copies it into value and refreshes the label.
			final int[] picked = {numberPicker.getValue()};
			numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					picked[0] = newVal;
				}
			});
			alertBuilder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					value = picked[0];
					tv_userinfo_num.setText(value + res.getString(R.string.people));
				}
			});
			alertBuilder.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			alertBuilder.show();
		}


	// 选择日期的对话框
	private void showdatapick() {
		// The date listener writes year, month and day as the wheels move, so after Cancel the
		// fields keep the moved date though the label and birthday do not change.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.pro_dialog_time, null);
		builder.setView(view);
		datePicker = (DatePicker) view.findViewById(R.id.pro_datePicker);
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			// 获得选择日期的数据
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				UserInfoActivity.this.year = year;
				UserInfoActivity.this.month = monthOfYear;
				UserInfoActivity.this.day = dayOfMonth;
			}
		});
		builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Month index 0 becomes "1"; parts carry no zero padding, matching what initView
				// splits.
				birthday = String.valueOf(year) + '-' + String.valueOf(month + 1) + '-' + String.valueOf(day);
				tv_userinfo_bir.setText(birthday);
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

	// 更换头像
	private void changeIcon() {
		// Kept in a field so cameroOnClickListener can dismiss it after launching an activity.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(R.layout.camero_icon_dailog, null);
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();

		taking_pictures_btn = (RelativeLayout) view.findViewById(R.id.taking_pictures_btn);
		taking_pictures_btn.setOnClickListener(new cameroOnClickListener());
		from_the_album_to_choose_btn = (RelativeLayout) view.findViewById(R.id.from_the_album_to_choose_btn);
		from_the_album_to_choose_btn.setOnClickListener(new cameroOnClickListener());
		
	}

	class cameroOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.taking_pictures_btn:
				// If no temp file can be made, nothing launches and the dialog stays open.
				tempFile=new FileStorage().createTempFile();
				if (tempFile != null) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(cameraIntent, REQUEST_CAPTURE);
					dialog.dismiss();
				}
				break;
			case R.id.from_the_album_to_choose_btn:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
				dialog.dismiss();
				break;
			}

		}

	}

	/**
	 * 存储图像
	 */
	protected String saveImage() {
		// Remembered so a failed write restores the old name.
		String previousIconName=iconName;
		iconName=null;
		File iconDir=new FileStorage().getIconDir();
    	// A fresh random name for each save, so an old avatar file is never overwritten and the
    	// exists check normally fails.
    	iconName=UUID.randomUUID().toString()+".png";
    	File imageFile = new File(iconDir,iconName);
		if(!imageFile.exists()){
			FileOutputStream fos=null;
			try {
				fos = new FileOutputStream(imageFile);
				// PNG is lossless, so the quality argument of 100 has no effect.
				avatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}catch(FileNotFoundException ex){
				Log.e(TAG, ex.getMessage(), ex);
				iconName=previousIconName;
				return null;
			}finally{
				// Closes the stream on both the success and the failure path.
				StreamUtil.safeClose(fos);
			}
		}
		return iconName;
	}

	/**
	 * 从Acitivity的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAPTURE) {
			// A cancelled capture leaves resultCode other than RESULT_OK and starts no crop.
			if (resultCode == RESULT_OK && tempFile != null) {
				startPhotoZoom(Uri.fromFile(tempFile));
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == REQUEST_PICTURE_CUT) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The cropped bitmap arrives under "data" because startPhotoZoom asks for
					// return-data.
					Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
					if (bitmap != null) {
						avatar = bitmap;
						save();
					}
				}
			}
		}else if(requestCode==3000 && resultCode==100){
			// RegionActivity's result carries the region name and three ids; the ids reach
			// preferences now, while the name is stored as the city area only after a successful
			// submit.
			Bundle bundle=data.getExtras();
			region=bundle.getString("regionname");
			ps.setUserpro(bundle.getInt("proid"));
			ps.setUsercity(bundle.getInt("cityid"));
			areaid=bundle.getInt("areaid");
			ps.setUserxian(areaid);
			System.out.println((bundle.getInt("proid"))+"-----"+bundle.getInt("cityid")+"-----"+bundle.getInt("areaid"));
			tv_tl_contactregion.setText(region);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to icon_size on both sides, for example 120 pixels giving a
		// 120 by 120 bitmap returned inline.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		int mIconSize = res.getDimensionPixelSize(R.dimen.icon_size);
		intent.putExtra("outputX", mIconSize);
		intent.putExtra("outputY", mIconSize);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PICTURE_CUT);
	}

	/**
	 * 存储图像并将信息添加入数据库
	 */
	public void save() {
		// A null name means the PNG could not be written; then nothing is queued and the view
		// keeps its old image.
		String image = saveImage();
		if (image != null) {
			// Only a name different from the stored photo is queued in ImageQueueDao.
			if(!image.equals(ps.getUserPhoto())){
				ImageQueue iq = new ImageQueue();
				iq.setImageName(image);
				new ImageQueueDao().addImage(iq);
			}
			// Picking a new avatar cancels a pending deletion.
			isDeleteIcon = false;
			setUserIcon();
		}
	}
	public void goBack(View v){
		finish();
	}
	
	/**
	 * 设置用户头像
	 */
	private void setUserIcon() {
		Bitmap color = BitmapUtil.getBitmapIcon(getApplicationContext(),iconName);
		// A corner radius of half the width turns the square crop into a circle, for example
		// radius 60 for a 120-pixel icon.
		Bitmap iv_icon = BitmapUtil.getRoundedCornerBitmap(color,color.getWidth() / 2);
		iv_userinfo_pic.setImageBitmap(iv_icon);
	}
	
	private void showAsyncDialog() {
		asyndialog = new ProgressDialog(this);
		asyndialog.setMessage(getResources().getString(R.string.tip_signup_wait));
		// Touches outside do not close the dialog while the request runs.
		asyndialog.setCanceledOnTouchOutside(false);
		asyndialog.show();
	}

	protected void dismissAsyncDialog() {
		if (asyndialog != null && asyndialog.isShowing()) {
			asyndialog.dismiss();
		}
	}
	private void showbigImage() {
		
	
		Display d;
		final Dialog previewDialog=new Dialog(this);
		previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view=View.inflate(this, R.layout.dialog_big_image, null);
		previewDialog.setContentView(view);
		WindowManager m=getWindowManager();
		d=m.getDefaultDisplay();
		WindowManager.LayoutParams p=previewDialog.getWindow().getAttributes();
		// The preview is a square as wide as the screen, for example 1080 by 1080 on a screen 1080
		// pixels wide.
		p.height=d.getWidth();
		p.width=d.getWidth();
		previewDialog.getWindow().setAttributes(p);
		ImageView previewImage=(ImageView) view.findViewById(R.id.iv_big_image);
		// Reuses the drawable already shown, so no file is read again.
		previewImage.setBackground(iv_userinfo_pic.getDrawable());
		previewDialog.show();

	}
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.iv_userinfo_pic:
			

			// The delete offer depends on the stored photo, not on iconName.
			if (!StringUtil.isEmpty(ps.getUserPhoto())) {
				showDeleteDialog();
			}
			break;
		}
		
		// Returning true consumes the long press, so the tap handler does not open the preview as
		// well.
		return true;
	}
	
	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.sure_delete));
		builder.setPositiveButton(getResources().getString(R.string.yes_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion is local for now: iconName becomes empty so a tap reopens the picker,
				// and preferences are cleared only after a successful submit.
				iv_userinfo_pic.setImageResource(R.drawable.camera);
				isDeleteIcon = true;
				iconName = "";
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

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and can touch views.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETERROR: {
				dismissAsyncDialog();
				Toast.makeText(UserInfoActivity.this, res.getString(R.string.tip_connect_server_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			case CHANGE_FAIL: {
				dismissAsyncDialog();
				Toast.makeText(UserInfoActivity.this, res.getString(R.string.tip_change_password_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			// Writes the submitted values back to widgets and preferences; empty nickname, address
			// or birthday leave their stored values unchanged.
			case CHANGE_SUCCES: {
				dismissAsyncDialog();
				setUserIcon();
				if(!StringUtil.isEmpty(myUserinfo.getNickname())){
					et_userinfo_shownick.setText(myUserinfo.getNickname());
					ps.setUsernickname(myUserinfo.getNickname());
				}
				if(!StringUtil.isEmpty(myUserinfo.getAddress())){
					et_userinfo_add.setText(myUserinfo.getAddress());
					ps.setUserAddress(myUserinfo.getAddress());
				}
				if(!StringUtil.isEmpty(myUserinfo.getBithday())){
					tv_userinfo_bir.setText(myUserinfo.getBithday());
					ps.setBirthday(myUserinfo.getBithday());
				}
				tv_userinfo_num.setText(myUserinfo.getPeodrink() + res.getString(R.string.people));
				ps.setUsercount(myUserinfo.getPeodrink());
				ps.setUserSex(myUserinfo.getSex());
				// The photo name is stored first and then replaced with an empty one if a deletion
				// was pending, so this order matters.
				ps.setUserPhoto(myUserinfo.getUsericon());
				ps.setUserArea(myUserinfo.getCityarea());
				if(isDeleteIcon){
					ps.setUserPhoto("");
				}
				
				// Notifies other components that the avatar may have changed.
				Intent broadcast = new Intent("com.pelralia.notify.icon.change");
				sendBroadcast(broadcast);
				
				// Starts MySyncService after the profile is saved and before the screen finishes.
				Intent intent = new Intent(UserInfoActivity.this,MySyncService.class);
				startService(intent);
				Toast.makeText(UserInfoActivity.this, res.getString(R.string.tip_change_password_success), Toast.LENGTH_SHORT).show();
				UserInfoActivity.this.finish();
				break;
			}
			}
		}
	};
}
