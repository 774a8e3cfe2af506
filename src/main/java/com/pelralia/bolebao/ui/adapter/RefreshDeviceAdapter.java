/*
 * Shows a list of DeviceInfo entries as swipeable rows, each a horizontal scroll view holding a
 * content panel and a delete button revealed by dragging left. getView inflates and caches views
 * in a ViewHolder only when no recycled view is supplied. On every call it loads the device
 * picture, sets the name, MAC code, online state and an alarm status from getDeviceStatus, and
 * re-attaches handlers. Tapping the row opens DeviceActivity, the edit controls open
 * EditDeviceActivity, and confirming the delete dialog hands the row position to the
 * OnItemDeleteListener.
 */
package com.pelralia.bolebao.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.ui.DeviceActivity;
import com.pelralia.bolebao.ui.addDevice.EditDeviceActivity;
import com.pelralia.bolebao.view.IOSDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RefreshDeviceAdapter extends BaseAdapter {
	
	private static final String TAG = LogUtils.makeTag(RefreshDeviceAdapter.class);
	private Context mContext;
	private List<DeviceInfo> mDeviceList;
	/**
	 * Screen width in pixels, read once in the constructor; rows are sized from it, and it is the
	 * scroll target that opens a row.
	 */
	private int mContentWidth;
	private OnItemDeleteListener mDeleteListener;
	
	class ViewHolder {
		HorizontalScrollView hsv;
		View container;
		TextView name;
		TextView code;
		TextView wifi;//在线状态
		TextView status;
		View delete;
		View editName;
		ImageView devicePic;
		ImageView edit;//编辑按钮
		ImageView statusImg;
	}

	public RefreshDeviceAdapter(@NonNull Context context, @NonNull List<DeviceInfo> deviceList,@NonNull OnItemDeleteListener listener) {
		mContext = context;
		mDeviceList = deviceList;
		mDeleteListener = listener;
		mContentWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_device_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.device_name);
			holder.code = (TextView)convertView.findViewById(R.id.device_code);
			holder.delete = convertView.findViewById(R.id.device_delete);
				holder.editName = convertView.findViewById(R.id.device_edit_name);
			holder.edit=(ImageView)convertView.findViewById(R.id.device_edit);
			holder.wifi = (TextView)convertView.findViewById(R.id.device_online);
			holder.status = (TextView)convertView.findViewById(R.id.device_status);
			holder.devicePic = (ImageView) convertView.findViewById(R.id.devicePic);
			holder.statusImg = (ImageView) convertView.findViewById(R.id.device_status_img);

			holder.hsv = (HorizontalScrollView)convertView;
			holder.container = convertView.findViewById(R.id.container);
			// The scroll view is 12 dp narrower than the screen and the panel 24 dp narrower, e.g.
			// at 3 px per dp on a 1080 px screen, 1044 px and 1008 px.
			holder.hsv.getLayoutParams().width = mContentWidth - CommonUtils.dpToPx(mContext, 12);
			holder.container.getLayoutParams().width = mContentWidth - CommonUtils.dpToPx(mContext, 24);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		if(holder.hsv.getScaleX() != 0) {
			holder.hsv.smoothScrollTo(0, 0);
		}
		final DeviceInfo device = (DeviceInfo)getItem(pos);

		String url = "http://files.example/UploadedFile/"+device.deviceSecret;
		// The URL is kept as the image view's tag. With memory and disk caching both off, each
		// bind fetches the picture again, and EXIF orientation is honoured.
		holder.devicePic.setTag(url);
		DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(false).cacheOnDisk(false).build();
		ImageLoader.getInstance().displayImage(url, holder.devicePic, options, null);

		holder.name.setText(device.deviceName);
		holder.status.setText(getDeviceStatus(device.signalLevel));
		// Red text and the warning icon appear whenever the status text differs from the normal
		// string, so NO_ALARM and LIFE_ALARM both show as normal.
		if(!getDeviceStatus(device.signalLevel).equals(mContext.getResources().getString(R.string.DeviceVCCell_normal))){
			holder.status.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.statusImg.setVisibility(View.VISIBLE);
		}else{
			holder.status.setTextColor(mContext.getResources().getColor(R.color.gray4));
			holder.statusImg.setVisibility(View.GONE);
		}
		holder.code.setText(mContext.getString(R.string.device_code_text, device.mac));
		// Offline devices grey out both the name and the online label.
		if (device.online) {
			holder.wifi.setText(mContext.getString(R.string.online));
			holder.name.setTextColor(mContext.getResources().getColor(R.color.colorBlack2));
			holder.wifi.setTextColor(mContext.getResources().getColor(R.color.gray4));
		} else {
			holder.wifi.setText(mContext.getString(R.string.offline));
			holder.name.setTextColor(mContext.getResources().getColor(R.color.gray2));
			holder.wifi.setTextColor(mContext.getResources().getColor(R.color.gray2));
		}
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new IOSDialog(mContext).init()
				.setMsg(mContext.getString(R.string.delete_a_device, device.deviceName))
				.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the row position pos to onDelete; the cancel handler is empty.
						mDeleteListener.onDelete(pos);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}

				}).show();
			}
		});
		// Both the name edit area and the edit icon open EditDeviceActivity with the same extras:
		// deviceName, and the MAC as snCode.
		holder.editName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, EditDeviceActivity.class);
				intent.putExtra("deviceName", device.deviceName);
				intent.putExtra("snCode", device.mac);
				mContext.startActivity(intent);
				
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, EditDeviceActivity.class);
				intent.putExtra("deviceName", device.deviceName);
				intent.putExtra("snCode", device.mac);
				mContext.startActivity(intent);
			}
		});
		// DeviceActivity gets the MAC under the key snCode and deviceId under the key mac.
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DeviceActivity.class);
				intent.putExtra("snCode", device.mac);
				intent.putExtra("mac", device.deviceId);
				mContext.startActivity(intent);
			}
		});
		// Final copy of the row view, so the touch listener can skip it while collapsing other
		// rows.
		final View cv = convertView;
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_UP) {
					ViewHolder holder = (ViewHolder)v.getTag();
					// A release under 100 px of scroll closes the row, e.g. 40 px goes to 0. At
					// 120 px it scrolls toward mContentWidth, which HorizontalScrollView clamps to
					// its end.
					if(holder.hsv.getScrollX() < 100) {
						holder.hsv.smoothScrollTo(0, 0);
					} else {
						holder.hsv.smoothScrollTo(mContentWidth, 0);
						//other view need to collapse
						ViewGroup parent = (ViewGroup)v.getParent();
						// Other visible rows carrying a holder tag are scrolled shut, so only one
						// row is open at a time.
						for(int i=0; i<parent.getChildCount(); i++) {
							View view = parent.getChildAt(i);
							if( view != cv ) {
								holder = (ViewHolder)view.getTag();
								if(holder != null) {
									holder.hsv.smoothScrollTo(0, 0);
								}
							}
						}
					}
					// Returning true consumes the release so the scroll view does not fling on its
					// own; other events return false and scroll normally.
					return true;
				}

				return false;
			}
		});
		return convertView;
	}
	
	/**
	 * Maps a signal level to display text through DeviceActivity.alarmFromCode. Any enum value not
	 * listed falls to R.string.normal, a different resource from DeviceVCCell_normal.
	 */
	private String getDeviceStatus(int alarmCode) {
		DeviceActivity.AlarmType type = DeviceActivity.alarmFromCode(alarmCode);
		int alarmStr = R.string.DeviceVCCell_normal;
		switch (type) {
			case NO_ALARM:
				alarmStr = R.string.DeviceVCCell_normal;
				break;
			case LEAK:
				alarmStr = R.string.AlarmCodeType_leak_text;
				break;
			case NO_WATER:
				alarmStr = R.string.AlarmCodeType_nowater_text;
				break;
			case TIMEOUT:
				alarmStr = R.string.AlarmCodeType_timeout_text;
				break;
			case LIFE_ALARM:
				alarmStr = R.string.DeviceVCCell_normal;
				break;
			case OTHER:
				alarmStr = R.string.DeviceVCCell_notnormal;
				break;
			case COMBINATION9:
				alarmStr=R.string.AlarmCodeType_Combination9_text;
				break;
			case COMBINATION10:
				alarmStr=R.string.AlarmCodeType_Combination10_text;
				break;
			case COMBINATION11:
				alarmStr=R.string.AlarmCodeType_Combination11_text;
				break;
			default:
				alarmStr = R.string.normal;
				break;
		}

		return mContext.getString(alarmStr);
	}
}
