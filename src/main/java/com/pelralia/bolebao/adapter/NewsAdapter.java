/*
 * Turns a list of XGMessage notifications into swipeable list rows with a notice title, receive
 * time and content, drawing unread messages in black and read ones in gray. Each row's content is
 * widened to the screen width inside a HorizontalScrollView, so a delete button stays off screen
 * until the row is swiped. Releasing snaps the row open or closed and closes the other visible
 * rows. Delete and content taps report the position to the DeviceDeleteListener without any
 * confirmation, while setXGMessageList and removeList change the backing list and refresh the
 * view.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.XGMessage;
import com.pelralia.bolebao.listener.DeviceDeleteListener;
import com.pelralia.bolebao.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private static final String TAG="NewsAdapter";
	private Context mContext;
	private int mScreenWidth;
	private DeviceDeleteListener deleteListener;
	private List<XGMessage> xglist;
	private Resources res;
	public NewsAdapter(Context context,List<XGMessage> list,int screenWidth,DeviceDeleteListener deletelistener){
		mContext=context;
		mScreenWidth=screenWidth;
		xglist=list;
		deleteListener=deletelistener;
		res=context.getResources();
	}

	/**
	 * Replaces the list reference outright and redraws, so later removals and getItemByIndex act
	 * on the new list.
	 */
	public void setXGMessageList(List<XGMessage> xGMessageList){
		xglist=xGMessageList;
		notifyDataSetChanged();
	}

	public List<XGMessage> getXGMessageList(){
		return xglist;
	}

	public List<XGMessage> getRemoveList(){
		List<XGMessage> removeList=new ArrayList<XGMessage>();
		List<XGMessage> list=getXGMessageList();
		if(list==null||list.isEmpty()){
			removeList=null;
		}
		return removeList;

	}
	public void removeList(List<XGMessage> removeList){
		if(removeList==null||removeList.isEmpty()){
			return;
		}

		// contains and remove both match by equals, and remove drops only the first match. A
		// message that occurs twice in xglist therefore loses one copy per occurrence in
		// removeList: xglist [a, a, b] with removeList [a] gives [a, b].
		for(XGMessage xGMessage:removeList){
			if(xglist.contains(xGMessage)){
				xglist.remove(xGMessage);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Returns null instead of throwing for an index outside 0 to size minus 1, for example -1 or
	 * size.
	 */
	public XGMessage getItemByIndex(int index){
		return index>=0&&index<xglist.size()?xglist.get(index):null;
	}
	@Override
	public int getCount() {
		return xglist.size();
	}

	@Override
	public Object getItem(int position) {
		return xglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.xgmessage_item, parent,false);
			holder=new ViewHolder();
			holder.horizontalScrollView = (HorizontalScrollView) convertView .findViewById(R.id.horizontalScrollView);
			holder.iv_xi_delete=(ImageView)convertView.findViewById(R.id.iv_xi_delete);
			holder.tv_xi_xgtitle=(TextView)convertView.findViewById(R.id.tv_xi_xgtitle);
			holder.tv_xi_xgtime=(TextView)convertView.findViewById(R.id.tv_xi_xgtime);
			holder.tv_xi_xgcontent=(TextView)convertView.findViewById(R.id.tv_xi_xgcontent);
			holder.contentLayout = convertView.findViewById(R.id.contentLayout);
			ViewGroup.LayoutParams params = holder.contentLayout.getLayoutParams();  
	           params.width  = mScreenWidth; 
			holder.iv_xi_delete =(ImageView)convertView.findViewById(R.id.iv_xi_delete);
			holder.type=1;
			holder.iv_xi_delete.setTag(Integer.valueOf(position));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// The type set when the row was created is overwritten on every bind. 0 selects the system
		// notice title and any other value the fault notice title.
		holder.type=xglist.get(position).getMsgType();
		if(holder.type==0){		//如果是通知的情况
			holder.tv_xi_xgtitle.setText(res.getString(R.string.system_notice));
		}else{
			holder.tv_xi_xgtitle.setText(res.getString(R.string.guzhang_notice));	//如果是故障报警的情况。
		}
		holder.tv_xi_xgtime.setText(DateUtils.longTime2String(xglist.get(position).getReceiveTime()));	//接收时间。
		holder.tv_xi_xgcontent.setText(xglist.get(position).getXgcontent());
		// isread values other than 0 and 1 leave the colors from the row's earlier binding.
		if(xglist.get(position).getIsread()==0){		//未读取情况下的显示，将字体显示为黑色
			holder.tv_xi_xgcontent.setTextColor(Color.BLACK);
			holder.tv_xi_xgtime.setTextColor(Color.BLACK);
			holder.tv_xi_xgtitle.setTextColor(Color.BLACK);
		}else if(xglist.get(position).getIsread()==1){	//已读情况下的显示，字体为灰色
			holder.tv_xi_xgcontent.setTextColor(Color.GRAY);
			holder.tv_xi_xgtime.setTextColor(Color.GRAY);
			holder.tv_xi_xgtitle.setTextColor(Color.GRAY);
		}
		final View cv=convertView;
		// Only ACTION_UP is consumed. Below 80 pixels of scroll the row snaps back to 0, so a
		// release at 30 closes it. Otherwise the row scrolls to the content width, clamped to its
		// farthest position, and every other attached row with a ViewHolder tag is closed.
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
	                    if(scrollX < 80){  
	                        holder.horizontalScrollView.smoothScrollTo(0, 0);  
	                    } else{  
	                        holder.horizontalScrollView.smoothScrollTo(actionW, 0);  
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
		 
		// A recycled view may still be scrolled open from its earlier row, so each bind starts the
		// row closed.
		if(holder.horizontalScrollView.getScrollX() !=0){  
			 holder.horizontalScrollView.smoothScrollTo(0, 0 );  
	    }  
		holder.iv_xi_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击删除一条数据。
				if(deleteListener!=null){
					deleteListener.ondeletetdevicelistener(position);
				}
			}
		});
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(deleteListener!=null){
					deleteListener.onCusClicListener(position);
				}
			}
		});
		return convertView;
	}
	/**
	 * Stored in the convertView tag so recycled rows skip the lookups and the touch listener can
	 * reach the scroll view and the content width.
	 */
	private static class ViewHolder{
		int type;
		HorizontalScrollView horizontalScrollView;
		ImageView iv_xi_delete;
		TextView tv_xi_xgtitle;
		TextView tv_xi_xgtime;
		TextView tv_xi_xgcontent;
		View contentLayout;
	}

}
