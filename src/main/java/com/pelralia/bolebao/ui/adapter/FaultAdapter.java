/*
 * Binds a list of after-sale fault records to swipeable rows in an AdapterView, where each row is
 * a HorizontalScrollView whose visible content fills nearly the screen and whose delete view lies
 * past it. getView fills a cached ViewHolder from one SaleService and lets setState pick the
 * status text, its color and which of revoke, evaluate and rating are visible. It also wires
 * clicks that open a screen chosen by state, start an evaluation, or confirm a revoke or delete
 * through dialogs that report the row position to the OnItemDeleteListener. Only rows in state 3
 * or 4 can be slid open, and opening one slides every other attached row shut.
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
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.ui.afterSale.EvaluateActivity;
import com.pelralia.bolebao.ui.afterSale.FaultAcceptedActivity;
import com.pelralia.bolebao.ui.afterSale.FaultAppraiseActivity;
import com.pelralia.bolebao.ui.afterSale.FaultCompletedActivity;
import com.pelralia.bolebao.ui.afterSale.FaultRepairActivity;
import com.pelralia.bolebao.util.CharSequenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.view.RatingBar;

import java.util.List;

public class FaultAdapter extends BaseAdapter {
    private static final String TAG = LogUtils.makeTag(FaultAdapter.class);

    /**
     * Screen width in pixels, read once in the constructor; the row sizes in getView are derived
     * from it.
     */
    private int mScreenWidth;

    Context mContext;
    OnItemDeleteListener mDeleteListener;

    /**
     * Held by reference, so getCount and getItem read whatever the caller's list holds at that
     * moment.
     */
    private List<SaleService> mSaleServices;

    public FaultAdapter(@NonNull Context context, @NonNull List<SaleService> faults, @NonNull OnItemDeleteListener deleteListener) {
        mContext = context;
        mSaleServices = faults;
        mDeleteListener = deleteListener;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        return mSaleServices.size();
    }

    @Override
    public Object getItem(int i) {
        return mSaleServices.get(i);
    }

    /**
     * The id is just the position, so it does not follow a record when the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; its holder is then stored
            // as the view's tag so that reuse and the touch handler can find it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_service_list_fault_item, parent, false);

            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.service_time);
            holder.name = (TextView) convertView.findViewById(R.id.service_name);
            holder.status = (TextView) convertView.findViewById(R.id.service_status);

            holder.delete = convertView.findViewById(R.id.service_delete);

            holder.container = convertView.findViewById(R.id.service_content);
            // The inflated root itself is the horizontal scroller.
            holder.hsv = (HorizontalScrollView) convertView;
            // The scroller is 12dp narrower than the screen and the content 24dp narrower, so the
            // content fills the visible width and the delete view can only be reached by
            // scrolling. On a 1080px screen at density 3, the scroller is 1044px and the content
            // 1008px.
            holder.hsv.getLayoutParams().width = mScreenWidth - CommonUtils.dpToPx(mContext, 12);
            holder.container.getLayoutParams().width = mScreenWidth - CommonUtils.dpToPx(mContext, 12 + 12);


            holder.title = (TextView) convertView.findViewById(R.id.service_title);
            holder.revoke = (TextView) convertView.findViewById(R.id.service_revoke);
            holder.evaluate = (TextView) convertView.findViewById(R.id.service_evaluate);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.service_rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.hsv.getScaleX() != 0)
            holder.hsv.smoothScrollTo(0, 0);

        final SaleService fault = (SaleService) getItem(position);
        holder.title.setText(fault.fault);
        holder.time.setText(CommonUtils.formatDateTime(fault.time));
        setState(holder, fault.state);

        // With no mac the name stored on the record is shown; otherwise DeviceManager looks the
        // name up by the mac.
        if (CharSequenceUtils.isEmpty(fault.mac))
            holder.name.setText(fault.deviceName);
        else
            holder.name.setText(DeviceManager.getInstance().getDeviceNameById(fault.mac));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                startActivity(fault);
            }
        });
        // Integer division turns the score into whole stars: 100 gives 5, 85 gives 4, and anything
        // below 20 gives 0.
        holder.ratingBar.setStar(fault.score / 20);


        holder.evaluate.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // The evaluation screen gets the record id under "mId" and a fixed type of 3.
                Intent intent = new Intent(mContext, EvaluateActivity.class);
                intent.putExtra("mId", fault.id);
                intent.putExtra("type", 3);
                mContext.startActivity(intent);

            }
        });

        holder.revoke.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // Confirming asks the listener to cancel the record at the position captured when
                // this row was bound; the negative button only closes the dialog.
                new IOSDialog(mContext).init()
                        .setTitle("撤销")
                        .setMsg("撤销后，售后人员不会接受售后申请")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDeleteListener.onCancel(position);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // Same confirmation flow as revoke, but the positive button calls onDelete instead
                // of onCancel.
                new IOSDialog(mContext).init()
                        .setTitle(mContext.getResources().getString(R.string.confirm))
                        .setMsg(mContext.getResources().getString(R.string.delete_a_record_note))
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDeleteListener.onDelete(position);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        });
        // Kept so the loop below can tell the touched row apart from its siblings.
        final View origin = convertView;
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records awaiting evaluation or already completed can be swiped; for any
                // other state the final return true consumes the event, so the scroller never
                // moves.
                if (fault.state == 3 || fault.state == 4) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            ViewHolder hn = (ViewHolder) v.getTag();
                            // On release, a slide of under 100px snaps back closed; anything
                            // further scrolls to the screen width, which the scroller clamps to
                            // its end, so the delete view shows in full.
                            if (hn.hsv.getScrollX() < 100)
                                hn.hsv.smoothScrollTo(0, 0);
                            else {
                                hn.hsv.smoothScrollTo(mScreenWidth, 0);
                                // Walks the rows currently attached to the list and closes every
                                // other one, so at most one row stays open; children without a
                                // holder tag are skipped.
                                ViewGroup parent = (ViewGroup) v.getParent();
                                for (int i = 0; i < parent.getChildCount(); i++) {
                                    View view = parent.getChildAt(i);
                                    if (view != origin) {
                                        ViewHolder vh = (ViewHolder) view.getTag();
                                        if (vh != null) {
                                            vh.hsv.smoothScrollTo(0, 0);
                                        }
                                    }
                                }
                            }
                            // Returning true on release stops the scroller from also handling it,
                            // so only the snap above applies; move events return false so the
                            // scroller follows the finger.
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            return false;
                        default:
                            return false;
                    }
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Opens the detail screen matching the record state, 1 to 4, passing the whole record as the
     * "saleService" extra; any other state does nothing.
     */
    final void startActivity(SaleService fault) {
        switch (fault.state) {
            case 1:
                Intent intent1 = new Intent(mContext, FaultRepairActivity.class);
                intent1.putExtra("saleService", fault);
                mContext.startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(mContext, FaultAcceptedActivity.class);
                intent2.putExtra("saleService", fault);
                mContext.startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(mContext, FaultAppraiseActivity.class);
                intent3.putExtra("saleService", fault);
                mContext.startActivity(intent3);
                break;
            case 4:
                Intent intent4 = new Intent(mContext, FaultCompletedActivity.class);
                intent4.putExtra("saleService", fault);
                mContext.startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * Revoke is offered only for submitted records (1), evaluate only for records awaiting
     * evaluation (3), and the rating only for completed ones (4). Any other state leaves the
     * recycled row's text and visibilities as they were.
     */
    private void setState(ViewHolder holder, int state) {
        switch (state) {
            case 1:  //已提交
                holder.status.setText(R.string.service_submit);
                holder.status.setTextColor(mContext.getResources().getColor(R.color.txt_yellow));
                holder.revoke.setVisibility(View.VISIBLE);
                holder.evaluate.setVisibility(View.GONE);
                holder.ratingBar.setVisibility(View.GONE);
                break;
            case 2:  //已接受
                holder.status.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                holder.status.setText(R.string.service_accepted);
                holder.revoke.setVisibility(View.GONE);
                holder.evaluate.setVisibility(View.GONE);
                holder.ratingBar.setVisibility(View.GONE);
                break;
            case 3: //待评价
                holder.status.setText(R.string.service_appraise);
                holder.status.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                holder.revoke.setVisibility(View.GONE);
                holder.evaluate.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                break;
            case 4:  //已完成
                holder.status.setText(R.string.service_completed);
                holder.status.setTextColor(mContext.getResources().getColor(R.color.colorHint));
                holder.revoke.setVisibility(View.GONE);
                holder.evaluate.setVisibility(View.GONE);
                holder.ratingBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView title;
        TextView status;
        TextView time;
        TextView name;
        HorizontalScrollView hsv;
        TextView evaluate;
        TextView revoke;
        View container;
        RatingBar ratingBar;
        View delete;
    }
}
