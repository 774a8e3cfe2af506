/*
 * Shows one tile per DeviceAttribute in a RecyclerView, each with its name, a progress bar set
 * from the remaining life, and an alarm icon when life is low. Tapping the bar hands the attribute
 * and its position to the OnClickItemListener given to the constructor.
 */
package com.pelralia.bolebao.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.data.DeviceAttribute;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.mProgressBar;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private static final String TAG = LogUtils.makeTag(FilterAdapter.class);

    private Context mContext;
    private List<DeviceAttribute> mFilters;
    private OnClickItemListener mOnClickItemListener;
    /**
     * Pixels, read once in the constructor and used to size the tiles.
     */
    private int mScreenWidth;

    public interface OnClickItemListener {
        void onChooseItemClick(DeviceAttribute attribute, int position);
    }

    public FilterAdapter(Context context, List<DeviceAttribute> filters, OnClickItemListener clickItemListener) {
        mContext = context;
        mFilters = filters;
        mOnClickItemListener = clickItemListener;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_filter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DeviceAttribute filter = mFilters.get(position);
        // With more than four items, each tile gets a quarter of the screen width minus 96px, so
        // four fit across and the rest scroll; a 1080px screen gives 246px per tile. With four or
        // fewer items, the layout's own width stands.
        if (mFilters.size() > 4)
            holder.layout.getLayoutParams().width = (mScreenWidth - 96) / 4;
        holder.name.setText(String.valueOf(position + 1));
        holder.name.setText(filter.name);
        // Life is passed to the bar as a float on the same scale.
        holder.bar.setProgress(filter.life / 1.0f);

        // A life of 10 or less shows the alarm, so exactly 10 still counts as low.
        if (filter.life <= 10)
            holder.alarm.setVisibility(View.VISIBLE);
        else
            holder.alarm.setVisibility(View.GONE);

        // Only the progress bar reacts to clicks, and the position it reports is the one from bind
        // time.
        holder.bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickItemListener.onChooseItemClick(filter, position);
            }
        });
    }

    private int getProgressColorWithPercent(int percent) {
        if (percent >= 30) {
            return Color.rgb(32, 219, 195);
        } else if (percent >= 10) {
            return Color.rgb(243, 152, 1);
        } else {
            return Color.rgb(232, 53, 12);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Looks up the tile's views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        mProgressBar bar;
        ImageView alarm;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            alarm = (ImageView) itemView.findViewById(R.id.alarm);
            name = (TextView) itemView.findViewById(R.id.filter_name);
            bar = (mProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
