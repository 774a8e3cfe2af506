/*
 * Shows a centred, full-width date picker. Its title, button labels and starting date are set
 * through setters before it is first shown, because the layout is read and filled only once, in
 * onCreate. Each button click reads the picker into a CalendarDay with a 1-based month and hands
 * it to that button's OnPickDateListener. The picker counts months from zero, so the dialog adds
 * or subtracts one at each crossing.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pelralia.bolebao.R;

public class DatePickDialog extends AlertDialog {

    /**
     * -1 means not set. initView keeps the layout's own text for any id still at -1.
     */
    private int mPositiveId = -1;
    private int mNegativeId = -1;
    private int mTitleId = -1;
    /**
     * Null until initDate is called. Once set, the picker opens on this date instead of its
     * default.
     */
    private CalendarDay mInitDate;

    private TextView mNegativeView;
    private TextView mPositiveView;
    private TextView mTitle;
    private DatePicker mDatePicker;

    private OnPickDateListener mPositiveListener;
    private OnPickDateListener mNegativeListener;

    public DatePickDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);
        // Stretches the window to the full screen width, and the height follows the layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);

        initView();
        initEvent();
    }

    private void initView() {
        mDatePicker = (DatePicker)findViewById(R.id.date_picker);
        mNegativeView = (TextView)findViewById(R.id.cancel);
        mPositiveView = (TextView)findViewById(R.id.confirm);
        mTitle = (TextView)findViewById(R.id.date_picker_title);

        if (mTitleId != -1) {
            mTitle.setText(mTitleId);
        }
        if (mNegativeId != -1) {
            mNegativeView.setText(mNegativeId);
        }
        if (mPositiveId != -1) {
            mPositiveView.setText(mPositiveId);
        }

        if (mInitDate != null) {
            // CalendarDay holds a 1-based month while DatePicker expects 0 to 11, so March stored
            // as 3 opens the picker at index 2. The null listener means changes are not reported
            // while the user scrolls.
            mDatePicker.init(mInitDate.year, mInitDate.month - 1, mInitDate.day, null);
        }
    }

    private void initEvent() {
        mNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button also reports the date currently shown. It dismisses whether
                // or not a listener is set.
                if (mNegativeListener != null) {
                    CalendarDay date = new CalendarDay();
                    date.year = mDatePicker.getYear();
                    date.month = mDatePicker.getMonth() + 1;
                    date.day = mDatePicker.getDayOfMonth();
                    mNegativeListener.onDatePicked(date);
                }
                dismiss();
            }
        });

        mPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here dismiss sits inside the listener check. With no positive listener set, a
                // click leaves the dialog open.
                if (mPositiveListener != null) {
                    CalendarDay date = new CalendarDay();
                    date.year = mDatePicker.getYear();
                    date.month = mDatePicker.getMonth() + 1;
                    date.day = mDatePicker.getDayOfMonth();
                    mPositiveListener.onDatePicked(date);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        mTitleId = titleId;
    }

    public void setPositiveButton(int positiveId, OnPickDateListener listener) {
        mPositiveId = positiveId;
        mPositiveListener = listener;
    }

    public void setNegativeButton(int negativeId, OnPickDateListener listener) {
        mNegativeId = negativeId;
        mNegativeListener = listener;
    }

    /**
     * monthOfYear is 1-based, matching what the listeners receive; initView converts it for the
     * picker.
     */
    public void initDate(int year, int monthOfYear, int dayOfMonth) {
        mInitDate = new CalendarDay();
        mInitDate.year = year;
        mInitDate.month = monthOfYear;
        mInitDate.day = dayOfMonth;
    }

    public interface OnPickDateListener {
        void onDatePicked(CalendarDay date);
    }

    /**
     * Plain date holder; month runs from 1 to 12 when this dialog fills it.
     */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;
    }
}
