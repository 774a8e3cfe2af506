/*
 * Binds message cursor rows to swipeable list items whose content panel fills the screen, leaving
 * a delete button just off the right edge. newView inflates each recycled view once, caches its
 * children in a ViewHolder tag and adds a touch listener that snaps the row open or shut on
 * release. bindView then refills those views from the current row and re-attaches handlers that
 * open the message detail screen or confirm a delete.
 */
package com.pelralia.bolebao.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.message.MsgDetailActivity;
import com.pelralia.bolebao.view.IOSDialog;

public class MessageAdapter extends CursorAdapter {
	
	private Context mContext;
	/**
	 * Read once; serves both as the panel width and as the scroll target that fully reveals the
	 * delete button.
	 */
	private int mScreenWidth;
	
	class ViewHolder{
		HorizontalScrollView hsv;
		View container;
		View delete;
		TextView title;
		TextView time;
		ImageView point;
		TextView content;
	}

	public MessageAdapter(Context context, Cursor c) {
		super(context, c, 0);
		mContext = context;
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View cv = LayoutInflater.from(context).inflate(R.layout.layout_msg_list_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.point = (ImageView)cv.findViewById(R.id.point);
		holder.title = (TextView)cv.findViewById(R.id.msg_title);
		holder.time = (TextView)cv.findViewById(R.id.msg_receive_time);
		holder.content = (TextView)cv.findViewById(R.id.msg_content);
		holder.delete = cv.findViewById(R.id.msg_delete);
		holder.container = cv.findViewById(R.id.msg_info_container);
		holder.hsv = (HorizontalScrollView)cv;
		// Making the panel as wide as the screen pushes the delete button past the visible area
		// until the row is dragged left.
		holder.container.getLayoutParams().width = mScreenWidth;
		cv.setTag(holder);
		//on release, snap the delete button open or closed
		cv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					ViewHolder holder = (ViewHolder)v.getTag();
					// A release under 100 px of scroll snaps shut, e.g. 60 px scrolls to 0 while
					// 150 px scrolls to the end, since HorizontalScrollView clamps the
					// screen-width target to its maximum scroll.
					if(holder.hsv.getScrollX() < 100) {
						holder.hsv.smoothScrollTo(0, 0);
					} else {
						holder.hsv.smoothScrollTo(mScreenWidth, 0);
						//other view need to collapse
						ViewGroup parent = (ViewGroup)v.getParent();
						for(int i=0; i<parent.getChildCount(); i++) {
							View view = parent.getChildAt(i);
							// Keeps one row open: other children carrying a holder are scrolled
							// back to 0, and untagged children are skipped.
							if( view != cv ) {
								holder = (ViewHolder)view.getTag();
								if(holder != null) {
									holder.hsv.smoothScrollTo(0, 0);
								}
							}
						}
					}
					// Consuming the release stops the scroll view's own fling from fighting the
					// snap.
					return true;
				}
				return false;
			}
		});
		return cv;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		if(holder.hsv.getScaleX() != 0) {
			holder.hsv.smoothScrollTo(0, 0);
		}
		// Captured final so the handlers on this recycled view act on the message bound last.
		final int id = cursor.getInt(0);
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MsgDetailActivity.class);
				intent.putExtra("id", id);
				mContext.startActivity(intent);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new IOSDialog(mContext).init().setTitle(
						mContext.getResources().getString(
								R.string.confirm))
						.setMsg(mContext.getResources().getString(R.string.delete_a_msg))
						.setPositiveButton("确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LocalDataDao.deleteMessage(mContext, id);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
							}
	
						}).show();
			}
		});
		// Columns 1 to 4 are title, content, read flag and timestamp; a flag of 0 shows the unread
		// dot.
		int isRead = cursor.getInt(3);
		holder.title.setText(cursor.getString(1));
		holder.time.setText(CommonUtils.formatDate(cursor.getLong(4)));
		holder.content.setText(cursor.getString(2));
		if(isRead == 0){
			holder.point.setVisibility(View.VISIBLE);
		} else {
			holder.point.setVisibility(View.GONE);
		}
	}

}
