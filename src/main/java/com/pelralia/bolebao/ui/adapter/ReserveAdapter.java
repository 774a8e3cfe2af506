/*
 * Binds a list of after-sale service records to rows of an AdapterView, each row a horizontal
 * scroll view showing time, device name, service type and a status that depends on the record's
 * state. getView reuses rows through ViewHolder, then attaches new click listeners that carry the
 * current position or record and call back into this adapter's context, reserve type and delete
 * listener. Rows in state 3 or 4 can be slid sideways and snap open or closed on release, which
 * also closes any other open row. Tapping a row goes through startActivity to one of four screens
 * chosen by state.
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
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.ui.afterSale.ReserveAcceptedActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveAppraiseActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveCompletedActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.RatingBar;

import java.util.List;

public class ReserveAdapter extends BaseAdapter {

    private static final String TAG = LogUtils.makeTag(ReserveAdapter.class);
    /**
     * Held by reference, not copied, so later edits to the caller's list appear on the next
     * getView pass.
     */
    private List<SaleService> mSaleServices;
    /**
     * Package-private, like mContext and mDeleteListener, so the listener classes in this package
     * can read them. A value of 1 labels rows as installs; any other value labels them as moves.
     */
    int mReserveType;
    Context mContext;
    OnItemDeleteListener mDeleteListener;
    /**
     * Screen width in pixels, used to size each row and as the open-scroll target in the touch
     * listener.
     */
    private int mScreenWidth;

    public ReserveAdapter(@NonNull Context context, @NonNull int type,
                          @NonNull List<SaleService> list, @NonNull OnItemDeleteListener listener) {
        mContext = context;
        mReserveType = type;
        mSaleServices = list;
        mDeleteListener = listener;
        //获得屏幕宽度
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        return mSaleServices.size();
    }

    @Override
    public Object getItem(int position) {
        return mSaleServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only newly inflated rows look up their views; recycled rows get the ViewHolder back from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_service_list_reserve_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.service_time);
            viewHolder.type = (TextView) convertView.findViewById(R.id.service_type);
            viewHolder.status = (TextView) convertView.findViewById(R.id.service_status);
            viewHolder.delete = convertView.findViewById(R.id.service_delete);
            viewHolder.container = convertView.findViewById(R.id.service_content);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.service_device_name);
            viewHolder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
            viewHolder.RatingBar = (RatingBar) convertView.findViewById(R.id.rating);
            viewHolder.revoke = (TextView) convertView.findViewById(R.id.revoke);
            // The inflated root must itself be a HorizontalScrollView, or this cast throws.
            viewHolder.hsv = (HorizontalScrollView) convertView;
            // Both widths come from the screen width. If dpToPx returns 36 for 12 dp and 72 for 24
            // dp, a 1080-pixel screen gives a 1044-pixel scroll view and a 1008-pixel content
            // area.
            viewHolder.hsv.getLayoutParams().width = mScreenWidth - CommonUtils.dpToPx(mContext, 12);
            viewHolder.container.getLayoutParams().width = mScreenWidth - CommonUtils.dpToPx(mContext, 24);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //复位滑动位置
        if (viewHolder.hsv.getScaleX() != 0) {
            viewHolder.hsv.smoothScrollTo(0, 0);
        }
        final SaleService saleService = (SaleService) getItem(position);
        viewHolder.time.setText(CommonUtils.formatDate(saleService.time));
        viewHolder.deviceName.setText(saleService.deviceName);
        // This must run on every bind because a recycled row still carries the previous record's
        // status text and button visibility.
        setState(viewHolder, saleService.state);
        if (mReserveType == 1) {
            viewHolder.type.setText(R.string.device_install);
        } else {
            viewHolder.type.setText(R.string.device_move);
        }

        // Scores are divided by 20 before reaching the rating bar, so a score of 100 gives 5 and
        // 60 gives 3.
        viewHolder.RatingBar.setStar(saleService.score / 20);

        // Listeners are recreated on each bind so a recycled row never acts on the position or
        // record it showed before.
        viewHolder.revoke.setOnClickListener(new RevokeClickListener(this,position));

        viewHolder.evaluate.setOnClickListener(new EvaluateClickListener(this, saleService));

        viewHolder.container.setOnClickListener(new ItemClickListener(this, saleService));


        // Captured so the touch handler can skip this row when it closes the others.
        final View cv = convertView;


        viewHolder.delete.setOnClickListener(new DeleteClickListener(this,position));

        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 只针对待评价和已完成两种状态可以滑动
                if (saleService.state != 3 && saleService.state != 4) { // 除这两种状态外,View不响应任何触摸事件
                    // Consuming the event also keeps the scroll view from seeing it, so rows in
                    // other states cannot be slid.
                    return true;
                }

                // 当状态为 待评价 或 已完成 时 只需要响应用户的抬起手指事件即可
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    // Returning false lets the scroll view handle downs and moves itself, so
                    // dragging works normally until release.
                    return false;
                }

                ViewHolder holder = (ViewHolder) v.getTag();
                // On release the row snaps. A scroll offset of 60 goes back to 0, while 150
                // scrolls toward mScreenWidth, which the scroll view limits to its furthest
                // offset.
                if (holder.hsv.getScrollX() < 100) {
                    holder.hsv.smoothScrollTo(0, 0);
                } else {
                    holder.hsv.smoothScrollTo(mScreenWidth, 0);
                    //隐藏其他Item中的delete
                    ViewGroup viewGroup = (ViewGroup) v.getParent();
                    int count = viewGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        ViewHolder holder1 = null;
                        View view = viewGroup.getChildAt(i);
                        // Children without a tag are skipped; every tagged child is assumed to
                        // hold a ViewHolder.
                        if (view != cv && (holder1 = (ViewHolder) view.getTag()) != null) {
                            holder1.hsv.smoothScrollTo(0, 0);
                        }
                    }
                }
                // Consuming the release keeps the scroll view's own up handling from running after
                // the snap.
                return true;
            }
        });
        return convertView;
    }

    final void startActivity(SaleService saleService) {
        // States 1 to 4 open ReserveActivity, ReserveAcceptedActivity, ReserveAppraiseActivity and
        // ReserveCompletedActivity. Each gets the record as "saleService" and the reserve type as
        // "type"; any other state opens nothing.
        switch (saleService.state) {
            case 1:
                Intent intent = new Intent(mContext, ReserveActivity.class);
                intent.putExtra("saleService", saleService);
                intent.putExtra("type", mReserveType);
                mContext.startActivity(intent);
                break;
            case 2:
                Intent intent2 = new Intent(mContext, ReserveAcceptedActivity.class);
                intent2.putExtra("saleService", saleService);
                intent2.putExtra("type", mReserveType);
                mContext.startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(mContext, ReserveAppraiseActivity.class);
                intent3.putExtra("saleService", saleService);
                intent3.putExtra("type", mReserveType);
                mContext.startActivity(intent3);
                break;
            case 4:
                Intent intent4 = new Intent(mContext, ReserveCompletedActivity.class);
                intent4.putExtra("saleService", saleService);
                intent4.putExtra("type", mReserveType);
                mContext.startActivity(intent4);
                break;
        }
    }

    /**
     * Each known state sets the status text and color and shows at most one of revoke (1),
     * evaluate (3) or rating (4), while state 2 hides all three. Other values change nothing,
     * which leaves whatever a recycled row showed.
     */
    private void setState(ViewHolder viewHolder, int type) {
        switch (type) {
            case 1:
                viewHolder.status.setText(R.string.service_submit);
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.txt_yellow));
                viewHolder.revoke.setVisibility(View.VISIBLE);
                viewHolder.evaluate.setVisibility(View.GONE);
                viewHolder.RatingBar.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                viewHolder.status.setText(R.string.service_accepted);
                viewHolder.revoke.setVisibility(View.GONE);
                viewHolder.evaluate.setVisibility(View.GONE);
                viewHolder.RatingBar.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.status.setText(R.string.service_appraise);
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                viewHolder.revoke.setVisibility(View.GONE);
                viewHolder.evaluate.setVisibility(View.VISIBLE);
                viewHolder.RatingBar.setVisibility(View.GONE);
                break;
            case 4:
                viewHolder.status.setText(R.string.service_completed);
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.colorHint));
                viewHolder.revoke.setVisibility(View.GONE);
                viewHolder.evaluate.setVisibility(View.GONE);
                viewHolder.RatingBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycling skips the findViewById lookups; hsv
     * is the row root itself.
     */
    class ViewHolder {
        View container;
        HorizontalScrollView hsv;
        TextView time;
        TextView type;
        TextView status;
        TextView deviceName;
        TextView evaluate;
        TextView revoke;
        RatingBar RatingBar;
        View delete;
    }
}
