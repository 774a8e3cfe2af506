/*
 * Binds a list of MyProgress entries to rows with a name, a CustomProgressBar, a percentage label,
 * a per-row index image and a pointer image. Each bind sets the bar and the label from
 * getScaluevalue and picks the index image by row position. It also switches the pointer between a
 * frame animation and the background it had in the layout.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.MyProgress;
import com.pelralia.bolebao.view.CustomProgressBar;

import java.util.List;

/**
 * 进度条列表的适配器。
 *
 */
public class ProgressAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Indexed directly by row position, so the list must hold at most six entries for getView to
	 * find an image.
	 */
	int[] iv_index={R.drawable.pro1,R.drawable.pro2,R.drawable.pro3,R.drawable.pro4,R.drawable.pro5,R.drawable.pro6};
	private List<MyProgress> proList;
	public ProgressAdapter(Context context,List<MyProgress> mypro){
		mContext=context;
		proList=mypro;
	}
	@Override
	public int getCount() {
		return proList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			
			// Inflated with no parent, so the root's XML layout parameters are not resolved
			// against the list.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.progress_item, null);
			holder=new ViewHolder();
			holder.proName=(TextView)convertView.findViewById(R.id.tv_pro_name);
			holder.progressBar=(CustomProgressBar)convertView.findViewById(R.id.device_progress);
			holder.ScaleValue =(TextView)convertView.findViewById(R.id.tv_scaleValue);
			holder.pro_point=(ImageView)convertView.findViewById(R.id.iv_pro_point);
			// Saves the pointer's original background before any animation replaces it, so a
			// recycled row can restore it once its value reaches 10 or more.
			holder.pointBg=holder.pro_point.getBackground();
			holder.pro_index = (ImageView) convertView.findViewById(R.id.pro_index);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.proName.setText(proList.get(position).getName());
		holder.progressBar.setValue(proList.get(position).getScaluevalue());
		// For example, a value of 45 shows "45%".
		holder.ScaleValue .setText(proList.get(position).getScaluevalue()+"%");
		holder.pro_index .setBackgroundResource(iv_index[position]);
		// Below 10 the pointer animation starts. At 10 or above any running animation is stopped and
		// the pointer gets back its original background.
		if(proList.get(position).getScaluevalue()<10){
			holder.pro_point .setBackgroundResource(R.drawable.search_the_animation);
			AnimationDrawable animationDrawables=(AnimationDrawable)holder.pro_point.getBackground();
			animationDrawables.start();
		}else if(holder.pro_point.getBackground() instanceof AnimationDrawable){
			((AnimationDrawable)holder.pro_point.getBackground()).stop();
			holder.pro_point.setBackgroundDrawable(holder.pointBg);
		}
		return convertView;
	}
	/**
	 * Kept in the row's tag; pointBg belongs to the row view, not to a list position, so it
	 * survives rebinding to other positions.
	 */
	private static class ViewHolder{
		CustomProgressBar progressBar;
		TextView ScaleValue ;
		TextView proName;
		ImageView pro_point;
		ImageView pro_index;
		android.graphics.drawable.Drawable pointBg;
	}
}
