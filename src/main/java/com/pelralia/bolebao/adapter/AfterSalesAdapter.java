/*
 * Turns a list of AfterSalesService records into swipeable list rows showing service type, contact
 * name, order time and order state. Each row's content is stretched to the screen width inside a
 * HorizontalScrollView, so the delete button lies just past the right edge. A touch listener snaps
 * each row fully open or closed on finger release and closes the other visible rows when one
 * opens. Taps on the content and confirmed deletes are reported by list position to the
 * DeviceDeleteListener, which owns any change to the list.
 */
package com.pelralia.bolebao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.AfterSalesService;
import com.pelralia.bolebao.listener.DeviceDeleteListener;
import com.pelralia.bolebao.utils.DateUtils;

import java.util.List;

public class AfterSalesAdapter extends BaseAdapter {

	private Context mContext;
	private int screenWidth;
	private List<AfterSalesService> aServiceslist;
	private DeviceDeleteListener deleteListener;
	private Resources res;
	/**
	 * The list is stored by reference, so changes the caller makes to it alter what getCount and
	 * getView see.
	 */
	public AfterSalesAdapter(Context context,List<AfterSalesService> aServices,int mscreenWidth,DeviceDeleteListener lis){
		mContext=context;
		screenWidth=mscreenWidth;
		aServiceslist=aServices;
		deleteListener=lis;
		res=context.getResources();
	}
	
	@Override
	public int getCount() {
		return aServiceslist.size();
	}

	@Override
	public Object getItem(int position) {
		return aServiceslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.aftersales_item, parent,false);
			holder=new ViewHolder();
			 holder.afsales_type = (TextView)convertView.findViewById(R.id.afsales_type);
			 holder.tv_afsales_contactname=(TextView)convertView.findViewById(R.id.tv_afsales_contactname);
			 holder.tv_afsales_ordertime=(TextView)convertView.findViewById(R.id.tv_afsales_ordertime);
			 holder.tv_afsales_states=(TextView)convertView.findViewById(R.id.tv_afsales_states);
			 holder.iv_afsales_delete=(ImageView)convertView.findViewById(R.id.iv_afsales_delete);
			 holder.iv_afsales_delete.setTag(Integer.valueOf(position));
			 holder.horizontalScrollView = (HorizontalScrollView) convertView .findViewById(R.id.horizontalScrollView);
			 holder.contentLayout = convertView.findViewById(R.id.contentLayout);
			 // Setting the width on the existing LayoutParams object takes effect at the next
			 // layout. At full screen width the content fills the row and pushes the delete button
			 // out of view.
			 ViewGroup.LayoutParams params = holder.contentLayout.getLayoutParams();  
	           params.width  = screenWidth; 
			 convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		AfterSalesService aService=aServiceslist.get(position);
		if(aService.getType()==1){
			holder.afsales_type.setText(res.getString(R.string.order_install_machine));//安装
		}else if(aService.getType()==2){
			holder.afsales_type.setText(R.string.order_move_machine);				//移机
		}else if(aService.getType()==3){
			holder.afsales_type.setText(R.string.order_repairs);					//维修
		}
		holder.tv_afsales_contactname.setText(aService.getName());
		holder.tv_afsales_ordertime.setText(DateUtils.longTime2String(aService.getTime()));
		// getState is compared with equals, so it must not be null; values outside "1" to "4"
		// leave the state text unset.
		if(aService.getState().equals("1")){				//订购中
			holder.tv_afsales_states.setText(R.string.is_ordering);
		}else if(aService.getState().equals("2")){			//订单接受中
			holder.tv_afsales_states.setText(R.string.is_accepting);
		}else if(aService.getState().equals("3")){			//待评价
			holder.tv_afsales_states.setText(R.string.waiting_comment);
		}else if(aService.getState().equals("4")){			//已完成
			holder.tv_afsales_states.setText(R.string.have_finished);
		}
		 /**
		  * 点击条目内容，通知监听者
		  */
		 holder.contentLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(deleteListener!=null){
					deleteListener.onCusClicListener(position);
				}
			}
			 
		 });
		 final View cv=convertView;
		 // Only ACTION_UP is consumed. Every other action returns false and goes to the view's own
		 // touch handling, so the drag itself is left to the scroll view.
		 convertView.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                  
	            boolean ret = false;  
	            switch (event.getAction()) {  
	                case MotionEvent.ACTION_UP:
	                    ViewHolder holder = (ViewHolder) v.getTag();  
	                    //获取ScrollView的滚动偏移位置  
	                    int scrollX = holder.horizontalScrollView.getScrollX();   
	                    //获取需要滚动到的位置，因为现在打开或是关闭的按钮就两种状态，  
	                    int actionW = holder.contentLayout.getWidth();  
	                    // The 80-pixel threshold decides the final state. A release at scrollX 50
	                    // snaps back to 0, while one at 120 scrolls to the content width, which
	                    // the scroll view clamps to its farthest position, so the whole button
	                    // shows.
	                    if(scrollX < 80){  
	                        holder.horizontalScrollView.smoothScrollTo(0, 0);  
	                    } else{  
	                        holder.horizontalScrollView.smoothScrollTo(actionW, 0);  
	                        // Only rows currently attached to the parent are visited, and rows
	                        // without a ViewHolder tag are skipped. This leaves the released row
	                        // as the only visible one scrolled open.
	                        for (int i = 0; i < parent.getChildCount(); i++) {  
	                            View childView = parent.getChildAt(i);  
	                            if(childView!=cv){  
	                                ViewHolder tag = (ViewHolder) childView.getTag();  
	                                if(tag!=null){  
	                                    tag.horizontalScrollView.smoothScrollTo(0, 0);  
	                                }  
	                            }  
	                        }  
	                    }  
	                    ret = true;  
	                    break;  
	                }  
	                return ret;  
	            }  
        }); 
		 
		 // A recycled view may still be scrolled open from its earlier row, so every bound row
		 // starts closed.
		 if(holder.horizontalScrollView.getScrollX() !=0){  
			 holder.horizontalScrollView.smoothScrollTo(0, 0 );  
	        }  
		 /**
		  * 点击按钮 弹出警告对话框，提示用户是否删除售后服务
		  */
		 holder.iv_afsales_delete.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View view) {
	            	// Deletion goes through a confirmation dialog. Only the positive button
	            	// forwards the position to the listener, and both buttons dismiss the dialog.
	            	AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
					builder.setMessage("确认删除吗");
					builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(deleteListener!=null){
								deleteListener.ondeletetdevicelistener(position);
							}
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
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
	 * Caches the row's child views in the convertView tag so recycled rows skip the findViewById
	 * lookups; the touch listener reads it back through getTag.
	 */
	private static class ViewHolder{
		TextView afsales_type;		//服务的类型
		TextView tv_afsales_contactname;	//可以显示接机人
		TextView tv_afsales_ordertime;		//设备的订购 时间
		TextView tv_afsales_states;			//订购状态
		HorizontalScrollView horizontalScrollView;
		ImageView iv_afsales_delete;		//删除键
		View contentLayout;					//内容布局
	}
}
