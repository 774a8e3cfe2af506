/*
 * Shows a bottom-anchored, full-width sheet describing one filter: its name, code, note, remaining
 * days and a remaining-life percentage drawn as a coloured bar. Callers fill a Builder, whose
 * builder() copies every value into a new dialog. onCreate then binds the views from those copies
 * and wires the buy, course and close controls. Values are read only when the dialog is built, so
 * changing the Builder afterwards does not affect an existing dialog. The buy and course actions
 * close the sheet before forwarding the clicked view to the caller's listener.
 */
package com.pelralia.bolebao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;

public class DeviceFilterDialog extends Dialog {

    private String mTitle;
    private String mFilterCode;
    /**
     * Remaining days. A value of 0 or less shows as 0, and the value 999999 shows blank (see
     * initViews).
     */
    private int mRestDay;
    /**
     * Percentage, expected from 0 to 100. It drives the bar length, the bar colour, the alarm icon
     * and the number text.
     */
    private int mProgress;
    private String mFilterNote;
    private OnClickListener mBuyListener;
    private OnClickListener mCourseListener;

    private TextView mTvTile;
    private LineProgressBar mProgressBar;
    private TextView mTvBuyFilter;
    private TextView mTvFilterCourse;
    private TextView mTvRestDay;
    private TextView mTvProgress;
    private TextView mTvFilterCode;
    private TextView mTvFilterNote;
    private ImageView mIvAlarm;
    private ImageView cancel;
    private TextView alarm_tv;

    private Context mContext;

    /**
     * Private, so dialogs are made through the Builder constructor, which supplies every field.
     */
    private DeviceFilterDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    public DeviceFilterDialog(Builder builder) {
        this(builder.context);
        mContext = builder.context;
        mTitle = builder.title;
        mFilterCode = builder.code;
        mRestDay = builder.restDay;
        mProgress = builder.progress;
        mFilterNote = builder.note;
        mBuyListener = builder.buyListener;
        mCourseListener = builder.courseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_filter);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);

        initViews();
        initListeners();
    }

    private void initViews() {
        mTvTile = (TextView)findViewById(R.id.filter_name);
        mTvTile.setText(mTitle);
        mTvBuyFilter = (TextView)findViewById(R.id.buy_filter);
        mTvFilterCourse = (TextView)findViewById(R.id.change_filter_course);
        mIvAlarm = (ImageView)findViewById(R.id.icon_alarm);
        cancel = (ImageView)findViewById(R.id.cancel);
        alarm_tv = (TextView)findViewById(R.id.alarm_tv);
        // A percentage of 10 or less shows the alarm icon and text, so 10 shows them and 11 does
        // not.
        if (mProgress <= 10) {
            mIvAlarm.setVisibility(View.VISIBLE);
            alarm_tv.setVisibility(View.VISIBLE);
        } else {
            mIvAlarm.setVisibility(View.INVISIBLE);
            mIvAlarm.setVisibility(View.INVISIBLE);
        }
        mProgressBar = (LineProgressBar)findViewById(R.id.progress_bar);
        // The bar takes a fraction, so 45 percent becomes 0.45.
        mProgressBar.setProgressColor(getProgressColorWithPercent(mProgress));
        mProgressBar.setProgress(mProgress / 100f);
        mTvRestDay = (TextView)findViewById(R.id.rest_day);
        String restDayStr = "";
        // Checked in this order, so a count of 0 or less shows 0 even when progress is 100. A
        // count of 999999, or progress of exactly 100, shows a blank instead of a number.
        if (mRestDay <= 0) {
            restDayStr = "0";
        } else if ((mRestDay == 999999) || mProgress == 100) {
            restDayStr = " ";
        } else {
            restDayStr = String.valueOf(mRestDay);
        }
        // A unit suffix is appended to whichever text was chosen above.
        mTvRestDay.setText(restDayStr + "天");
        mTvProgress = (TextView)findViewById(R.id.progress_number);
        mTvProgress.setText(mProgress + "%");
        mTvFilterCode = (TextView)findViewById(R.id.filter_code);
        mTvFilterCode.setText(mFilterCode);
        mTvFilterNote = (TextView)findViewById(R.id.filter_note);
        mTvFilterNote.setText(mFilterNote);
    }

    private void initListeners() {
        mTvBuyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes before the caller's listener runs. A buy listener must have
                // been set on the Builder, since it is called without a null check.
                dismiss();
                mBuyListener.onClick(view);
            }
        });

        mTvFilterCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the buy action; the course listener is likewise required.
                dismiss();
                mCourseListener.onClick(view);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 根据百分比改变筛芯的颜色
     */
    private int getProgressColorWithPercent(float percent) {
        // Bands by percent: 30 and up gets the first colour, 10 to just under 30 the second, and
        // below 10 the third. So 10 falls in the middle band even though the alarm shows for it.
        if (percent >= 30.0f) {
            return Color.rgb(32, 219, 195);
        } else if (percent >= 10.0f) {
            return Color.rgb(243, 152, 1);
        } else {
            return Color.rgb(232, 53, 12);
        }
    }

    /**
     * Collects display values and listeners. Ints left unset stay 0, so a Builder with no progress
     * shows 0 percent, the alarm and the lowest colour band.
     */
    public static class Builder {

        private Context context;

        private String title;
        private String code;
        private int restDay;
        private int progress;
        private String note;
        private OnClickListener buyListener;
        private OnClickListener courseListener;

        public Builder(Context c) {
            context = c;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setRestDay(int restDay) {
            this.restDay = restDay;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public Builder setCourseListener(OnClickListener listener) {
            this.courseListener = listener;
            return this;
        }

        public Builder setBuyListener(OnClickListener listener) {
            this.buyListener = listener;
            return this;
        }

        /**
         * Each call creates a fresh dialog from the Builder's current values.
         */
        public DeviceFilterDialog builder() {
            return new DeviceFilterDialog(this);
        }

        /**
         * Builds and shows in one step. The dialog is not returned, so the caller cannot dismiss
         * it directly.
         */
        public void show() {
            builder().show();
        }
    }

    /**
     * Receives the clicked buy or course view after the sheet has been dismissed.
     */
    public interface OnClickListener {
        void onClick(View view);
    }
}
