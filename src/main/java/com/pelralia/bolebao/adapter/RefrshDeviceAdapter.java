/*
 * Backs a device list in which each row is a horizontal scroll view whose content is stretched to
 * the screen width, so the delete icon past its right edge shows only when the row is swiped. When
 * a swipe ends, the row snaps shut or opens fully, and opening one row closes the other visible
 * rows. Tapping the content opens DeviceControlActivity, and the settings icon opens
 * EditDeviceActivity. The delete icon asks for confirmation, then hands the position to a
 * DeviceDeleteListener. The adapter works on the caller's list object directly, and setDeviceList,
 * moveItem and removeList change it and then redraw.
 */
package com.pelralia.bolebao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.act.DeviceControlActivity;
import com.pelralia.bolebao.act.EditDeviceActivity;
import com.pelralia.bolebao.domain.Device;
import com.pelralia.bolebao.listener.DeviceDeleteListener;
import com.pelralia.bolebao.utils.AlarmUtil;
import com.pelralia.droid.utils.StringUtil;

import java.util.Collections;
import java.util.List;

/***
 * 设备列表适配器
 */
public class RefrshDeviceAdapter extends BaseAdapter {
    private static final String TAG = "RefrshDeviceAdapter";
    private Context mContext;
    private List<Device> deviceList;
    /**
     * Width given to each row's content layout, which pushes the delete icon beyond the visible
     * part of the row.
     */
    private int mScreenWidth;
    /**
     * While true, every row's touch listener consumes all events without acting on them, so rows
     * cannot be snapped open or closed; only setLeftViewIsOpen changes it.
     */
    private boolean leftViewIsOpen = false;
    // 删除接口的回调方法
    private DeviceDeleteListener deleteListener;
    /**
     * Resources taken from the context once, used for every status, alarm and dialog string.
     */
    private Resources res;

    /**
     * Caches a row's views; it is stored as the row root's tag, which the touch listener also
     * reads back for this row and for sibling rows.
     */
    private static class ViewHolder {
        HorizontalScrollView horizontalScrollView;
        TextView device_name;
        TextView wifi_name;
        TextView tv_device_snmark;
        TextView tv_device_status;
        TextView tv_device_wifistatus_link;
        View contentLayout;
        ImageView iv_main_delete;
        ImageView device_set;
    }

    /**
     * The list reference is stored as given, so later edits the caller makes to that same list
     * appear after the next notifyDataSetChanged.
     */
    public RefrshDeviceAdapter(List<Device> deviceList, Context context, int width, DeviceDeleteListener deletelistener) {
        this.deviceList = deviceList;
        this.mContext = context;
        this.mScreenWidth = width;
        deleteListener = deletelistener;
        res = mContext.getResources();
    }

    /**
     * Does not redraw; the flag only affects the next touch event on a row.
     */
    public void setLeftViewIsOpen(boolean open) {
        this.leftViewIsOpen = open;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
        notifyDataSetChanged();
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Removes the first equal element, then inserts at toPosition, which is an index into the
     * shortened list; e.g. [A,B,C] with moveItem(A,2) becomes [B,C] then [B,C,A]. If item is
     * absent, nothing is removed and the list grows by one. A toPosition above the shortened size
     * throws IndexOutOfBoundsException.
     */
    public void moveItem(Device item, int toPosition) {
        if (deviceList != null) {
            deviceList.remove(item);
            deviceList.add(toPosition, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input returns without redrawing; each device is removed by equals, one
     * occurrence per entry.
     */
    public void removeList(List<Device> removeList) {
        if (removeList == null || removeList.isEmpty()) {
            return;
        }
        for (Device device : removeList) {
            deviceList.remove(device);
        }
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup that returns null for an out-of-range index, whereas getItem lets the
     * list throw.
     */
    public Device getItemByIndex(int position) {
        if (position >= 0 && position < deviceList.size()) {
            return deviceList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    /**
     * The id is the position itself, so it changes when moveItem or removeList shifts rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the root's XML layout
            // params without adding the view to the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_mian_listview_item, parent, false);
            holder = new ViewHolder();
            holder.horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.mainhorizontalScrollView);
            holder.device_set = (ImageView) convertView.findViewById(R.id.iv_device_set);
            holder.device_name = (TextView) convertView.findViewById(R.id.tv_device_nameof);
            holder.tv_device_snmark = (TextView) convertView.findViewById(R.id.tv_device_snmark);
            holder.tv_device_status = (TextView) convertView.findViewById(R.id.tv_device_online);
            holder.tv_device_wifistatus_link = (TextView) convertView.findViewById(R.id.tv_device_wifistatus_link);
            holder.wifi_name = (TextView) convertView.findViewById(R.id.tv_device_wifistatus);
            holder.iv_main_delete = (ImageView) convertView.findViewById(R.id.iv_main_delete);
            holder.iv_main_delete.setTag(position);
            holder.contentLayout = convertView.findViewById(R.id.maincontentLayout);
            android.view.ViewGroup.LayoutParams lp = holder.contentLayout.getLayoutParams();
            // With the content as wide as the screen, the row is wider than the screen, and the
            // scroll view holds the overflow.
            lp.width = mScreenWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call because a recycled row still shows the previous
        // device's values.
        Device item = deviceList.get(position);
        holder.device_name.setText(item.getName());
        holder.tv_device_snmark.setText(item.getSnmark());
        if (item.isOnline()) {
            holder.tv_device_wifistatus_link.setText(res.getString(R.string.online));
        }
        if (!item.isOnline()) {
            holder.tv_device_wifistatus_link.setText(res.getString(R.string.not_online));
        }
        holder.wifi_name.setText(item.getWifiName());
        // A fault code counts as an alarm when it is non-empty and is not the literal text "null";
        // AlarmUtil turns it into a list of codes and alarmFalut shows the highest one.
        if (!StringUtil.isEmpty(item.getFaultCode()) && !item.getFaultCode().equals("null")) {
            //当代码不为空且属于报警是进行报警显示
            String alarmcode = item.getFaultCode();
            List<Integer> alarmlist = AlarmUtil.getAlarm(alarmcode);
            holder.tv_device_status.setText(alarmFalut(alarmlist));
        } else {
            //当代码为空，属于正常工作时，进入正在工作模式
            holder.tv_device_status.setText(res.getString(R.string.on_working));
        }
        // Listeners are set again on every bind so each one captures this call's position rather
        // than the recycled row's old one.
        holder.device_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditDeviceActivity.class);
                intent.putExtra("devicename", deviceList.get(position).getName());
                intent.putExtra("devicesncode", deviceList.get(position).getSnmark());
                intent.putExtra("wifiname", deviceList.get(position).getWifiName());
                mContext.startActivity(intent);
            }
        });
        final View currentView = convertView;
        // On ACTION_UP, a scroll offset under 80 px snaps the row shut; otherwise it scrolls by
        // the content width to reveal delete. For example, 50 px closes the row and 120 px opens
        // it. Other actions return false, so this listener does not consume them.
        currentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "leftViewIsOpen: " + leftViewIsOpen);
                if (!leftViewIsOpen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            ViewHolder scrollViewHolder = (ViewHolder) v.getTag();
                            int scrollX = scrollViewHolder.horizontalScrollView.getScrollX();
                            int actionW = scrollViewHolder.contentLayout.getWidth();
                            if (scrollX < 80) {
                                scrollViewHolder.horizontalScrollView.smoothScrollTo(0, 0);
                            } else {
                                scrollViewHolder.horizontalScrollView.smoothScrollTo(actionW, 0);
                                // Only rows currently attached to the parent are closed; rows off
                                // screen are reset when they are rebound.
                                for (int i = 0; i < parent.getChildCount(); i++) {
                                    View view = parent.getChildAt(i);
                                    if (view != currentView) {
                                        scrollViewHolder = (ViewHolder) view.getTag();
                                        // Children without a ViewHolder tag are skipped.
                                        if (scrollViewHolder != null) {
                                            scrollViewHolder.horizontalScrollView.smoothScrollTo(0, 0);
                                        }
                                    }
                                }
                            }
                            return true;
                    }
                    return false;
                }
                // 左侧菜单打开时拦截所有触摸事件
                return true;
            }
        });

        // 点击主画面跳转到设备主界面
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("进入设备主界面");
                Intent intent = new Intent(mContext, DeviceControlActivity.class);
                String[] devicenamelist = new String[deviceList.size()];
                String[] devicecodelist = new String[deviceList.size()];
                for (int i = 0; i < deviceList.size(); i++) {
                    devicenamelist[i] = deviceList.get(i).getName();
                    devicecodelist[i] = deviceList.get(i).getSnmark();
                }
                // Only the position is sent, so the receiving screen must resolve the device by
                // its index.
                intent.putExtra("deviceindex", position);
                mContext.startActivity(intent);
            }
        });
        // A recycled row may still be scrolled open from its previous device, so it is shown
        // closed.
        if (holder.horizontalScrollView.getScrollX() != 0) {
            holder.horizontalScrollView.smoothScrollTo(0, 0);
        }
        // 删除操作
        holder.iv_main_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提示是否确定删除设备
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(res.getString(R.string.sure_delete));
                builder.setPositiveButton(res.getString(R.string.yes_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (deleteListener != null) {
                                    // Passes the position captured at bind time; this adapter does
                                    // not remove the device itself.
                                    deleteListener.ondeletetdevicelistener(position);
                                }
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
        });
        return convertView;
    }

    /**
     * Chooses the largest code in the list and maps 0, 1, 2 and 9 to 12 to alarm strings; any
     * other maximum yields an empty string. For example, [1, 9] gives 9 and the ufchongxifa_alarm
     * text. An empty list makes Collections.max throw NoSuchElementException.
     */
    private String alarmFalut(List<Integer> alarmlist) {
        String alarm = "";
        int max = Collections.max(alarmlist);
        switch (max) {
            case 0:
                alarm = res.getString(R.string.filter_life_alarm);
                break;
            case 1:
                alarm = res.getString(R.string.out_of_water_alarm);
                break;
            case 2:
                alarm = res.getString(R.string.over_time_alarm);
                break;
            case 9:
                alarm = res.getString(R.string.ufchongxifa_alarm);
                break;
            case 10:
                alarm = res.getString(R.string.zilaishui_alarm);
                break;
            case 11:
                alarm = res.getString(R.string.nongshui_alarm);
                break;
            case 12:
                alarm = res.getString(R.string.loushui_alarm);
                break;
            default:
                break;
        }
        return alarm;
    }

}
