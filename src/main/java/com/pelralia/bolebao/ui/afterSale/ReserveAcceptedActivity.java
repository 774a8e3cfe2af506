/*
 * Shows an accepted install or move reservation. The SaleService arrives as the "saleService"
 * parcelable extra, and the "type" extra chooses the layout: 1, the default, hides the disassemble
 * address, while any other value shows both source and destination addresses. onCreate looks up
 * the views and then fills them. bindData sets labels for the type, resolves region codes to names
 * through LocalDataDao, and fills the contact, time and device fields. Two handlers expand or
 * collapse sections, and tapping the progress row opens a bottom dialog that reads reserveType
 * from this activity.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;

/**
 * 预约-已受理 页面
 *
 */
public class ReserveAcceptedActivity extends BaseActivity {

	private final static String TAG = LogUtils.makeTag(ReserveAcceptedActivity.class);
	private View reserveInfoContainer, progressInfoContainer;
	private TextView orderTime, contactMan, contactPhone;
	private TextView disassembleAddressText, disassembleAddress, installAddress;
	private TextView infoToggle, progressToggle;
	private TextView acceptedTime, submitTime, acceptedStatus,submitStatus;
	private TextView reserveTypeText;
	private TextView progressTime1,progressTime2,progressTitle1;
	private TextView deviceTypeText;
	private TextView deviceName, deviceSnCode;
	private TextView orderTimeLabel,orderTimeValue;
	private RelativeLayout progressLayout;

	/**
	 * Null when no extra is passed. Every data write in bindData and in the dialog is guarded by a
	 * null check.
	 */
	private SaleService saleService;
	/**
	 * Also read by ReserveProgressDialog to choose its status message.
	 */
	private int reserveType;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_accepted);
		// Must run before bindData, which writes into the views looked up here.
		registerNetworkReceiver();
		bindData();
	}

	/**
	 * Looks up every view and wires the progress row. orderTime and orderTimeValue both resolve
	 * R.id.order_time, so they refer to the same view.
	 */
	private void registerNetworkReceiver() {
		reserveInfoContainer = findViewById(R.id.reserve_info_container);
		progressInfoContainer = findViewById(R.id.progress_info_container);
		orderTime = (TextView) findViewById(R.id.order_time);
		contactMan = (TextView) findViewById(R.id.contact_man);
		contactPhone = (TextView) findViewById(R.id.contact_phone);
		disassembleAddressText = (TextView) findViewById(R.id.disassemble_address_text);
		disassembleAddress = (TextView) findViewById(R.id.disassemble_address);
		installAddress = (TextView) findViewById(R.id.install_address);
		infoToggle = (TextView)findViewById(R.id.info_open_close);
		progressToggle = (TextView)findViewById(R.id.progress_open_close);
		acceptedTime = (TextView)findViewById(R.id.accepted_time);
		submitTime = (TextView)findViewById(R.id.submit_time);
		acceptedStatus = (TextView)findViewById(R.id.view1);
		submitStatus = (TextView)findViewById(R.id.view2);
		reserveTypeText = (TextView)findViewById(R.id.reserve_type_text);
		
		progressTime1 = (TextView) findViewById(R.id.time1);
		progressTime2 = (TextView) findViewById(R.id.time2);
		progressTitle1 = (TextView) findViewById(R.id.txt1);
		
		deviceTypeText = (TextView) findViewById(R.id.device_txt);
		deviceName = (TextView) findViewById(R.id.device_name);
		deviceSnCode = (TextView) findViewById(R.id.device_sncode);
		orderTimeLabel = (TextView) findViewById(R.id.order_time_text);
		orderTimeValue = (TextView) findViewById(R.id.order_time);
		progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
		
		progressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current saleService field, which bindData has already set by the time
				// of any click.
				new ReserveProgressDialog(ReserveAcceptedActivity.this, saleService).show();
			}
		});
	}

	private void bindData() {
		Intent intent = getIntent();
		saleService = intent.getParcelableExtra("saleService");
		// A missing "type" extra falls back to 1, the branch that hides the disassemble address.
		reserveType = intent.getIntExtra("type", 1);

		if (reserveType == 1) {   //安装受理页
			disassembleAddress.setVisibility(View.GONE);
			disassembleAddressText.setVisibility(View.GONE);
			acceptedStatus.setText(R.string.reserve_install_accepted);
			submitStatus.setText(R.string.reserve_install_submiting);
			reserveTypeText.setText(R.string.reserve_device_install);
			deviceTypeText.setText("装机设备");
			orderTimeLabel.setText(R.string.reserve_device_install);
			if(saleService != null){
				Region province = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.province);
				Region city = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.city);
				Region sourceArea = null;
				// An area code of 0 skips the district lookup, and an empty string stands in for
				// its name.
				if(saleService.area != 0){
				    sourceArea = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.area);
				}
				// Builds the address as province, city and district names run together, then a
				// space, then the street address. For example, with province P, city C, no area
				// and address X, the result is "PC X".
				installAddress.setText(province.name + city.name + (sourceArea != null ? sourceArea.name : "") + " " +saleService.address);
				orderTime.setText("预约" +  CommonUtils.formatDate(saleService.time) + "上门装机");
			}
		} else {							//移机受理页
			disassembleAddress.setVisibility(View.VISIBLE);
			disassembleAddressText.setVisibility(View.VISIBLE);
			acceptedStatus.setText(R.string.reserve_move_accepted);
			submitStatus.setText(R.string.reserve_move_submiting);
			reserveTypeText.setText(R.string.reserve_device_move);
			deviceTypeText.setText("移机设备");
			orderTimeLabel.setText(R.string.reserve_device_move);
			if(saleService != null){
				// In this branch the source address comes from the province, city, area and
				// address fields, and the destination from the to-prefixed fields.
				Region fromProvince = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.province);
				Region fromCity = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.city);
				Region fromArea = null;
				if(saleService.area != 0){
				    fromArea = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.area);
				}
				disassembleAddress.setText(fromProvince.name + fromCity.name + (fromArea != null ? fromArea.name : "") + " " + saleService.address);
				Region toProvince = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.toProvince);
				Region toCity = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.toCity);
				Region toArea = null;
				if(saleService.toArea != 0){
					toArea = LocalDataDao.getRegionByAreaCode(ReserveAcceptedActivity.this, saleService.toArea);
				}
				installAddress.setText(toProvince.name + toCity.name + (toArea != null ? toArea.name : "") + " " + saleService.toAddress);
				orderTime.setText("预约" +CommonUtils.formatDate(saleService.time) + "上门移机");
			}
		}
		
		// Fields common to both reservation types.
		if(saleService != null){
		    contactMan.setText(saleService.name);
		    contactPhone.setText(saleService.phone);
		    acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
		    submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
		    
		    // Timeline rows: the creation time gets a fixed suffix, and the accept time is shown
		    // plain.
		    progressTime1.setText(CommonUtils.formatDateTime(saleService.createTime) + "提交");
		    progressTime2.setText(CommonUtils.formatDateTime(saleService.acceptTime));
		    
		    deviceName.setText(saleService.deviceName);
			deviceSnCode.setText("(" + saleService.snCode +")");
		    
		}

	}
	
	/**
	 * Flips the reservation-info section between shown and hidden, and switches the toggle label
	 * between the open and pack_up strings to match.
	 */
	public void onToggleOptDetail(View v) {
		if (reserveInfoContainer.getVisibility() == View.VISIBLE) {
			reserveInfoContainer.setVisibility(View.GONE);
			infoToggle.setText(R.string.open);
		} else {
			reserveInfoContainer.setVisibility(View.VISIBLE);
			infoToggle.setText(R.string.pack_up);
		}
	}
	
	/**
	 * Same toggle pattern as onToggleOptDetail, applied to the progress section.
	 */
	public void onToggleProgressDetail(View v) {
		if (progressInfoContainer.getVisibility() == View.VISIBLE) {
			progressInfoContainer.setVisibility(View.GONE);
			progressToggle.setText(R.string.open);
		} else {
			progressInfoContainer.setVisibility(View.VISIBLE);
			progressToggle.setText(R.string.pack_up);
		}
	}
	
	/**
	 * An inner, non-static class, so it can read the enclosing activity's reserveType. It keeps
	 * its own reference to the SaleService passed in.
	 */
	public class ReserveProgressDialog extends Dialog{
		
		private SaleService saleService;
		private TextView acceptedTime, submitTime, statusView1,statusView2;

		public ReserveProgressDialog(Context context, SaleService saleService) {
			super(context, R.style.AppDialog);
			this.saleService = saleService;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_fault_accepted_progress);
			
			// Stretches the window to full width with wrapped height and pins it to the bottom of
			// the screen. This runs after setContentView, once the window's content has been set.
			WindowManager.LayoutParams lp = getWindow().getAttributes() ;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);
			getWindow().setGravity(Gravity.BOTTOM);
			
			acceptedTime = (TextView)findViewById(R.id.accepted_time);
			submitTime = (TextView)findViewById(R.id.submit_time);
			statusView1 = (TextView)findViewById(R.id.view1);
			statusView2 = (TextView)findViewById(R.id.view2);
			// Only type 1 gets the first message, and every other value gets the second, matching
			// the branches in bindData.
			if(reserveType == 1){
				statusView2.setText("你提交的装机单已受理");
			}else{
				statusView2.setText("你提交的移机单已受理");
			}
			if(saleService != null){
				acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
				submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
			}
			
			// The cancel control only dismisses the dialog and changes no state.
			findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
}
