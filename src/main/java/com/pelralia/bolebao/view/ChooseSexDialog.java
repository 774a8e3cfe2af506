/*
 * Builds a full-width dialog pinned to the bottom of the screen that slides up and offers two sex
 * choices or cancel. The host sets a listener, and onClick maps the tapped view to onMen or
 * onWomen.
 */
package com.pelralia.bolebao.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelralia.bolebao.R;

/**
 * Bottom sheet offering the two sexes. Each choice dismisses first,
 * then reports to the listener; cancel only dismisses.
 */
public class ChooseSexDialog extends Dialog implements View.OnClickListener {

    private OnChooseSexListener mListener;

    public ChooseSexDialog(Activity activity) {
        super(activity, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_sex);
        // Full width, content height, bottom gravity and a slide-up animation on the window
        // together give the sheet its look.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideUpAnimation;
        findViewById(R.id.sex_men).setOnClickListener(this);
        findViewById(R.id.sex_women).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnChooseSexListener(OnChooseSexListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs, so the listener works with the dialog
        // already gone. With a null listener, or a tap on cancel, the dialog only closes.
        dismiss();
        if (mListener == null) return;
        if (v.getId() == R.id.sex_men) {
            mListener.onMen();
        } else if (v.getId() == R.id.sex_women) {
            mListener.onWomen();
        }
    }

    public interface OnChooseSexListener {
        void onMen();

        void onWomen();
    }
}
