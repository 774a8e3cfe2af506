/*
 * Builds a full-width dialog pinned to the bottom of the screen that slides up and offers camera,
 * gallery or cancel. The host sets a listener, and onClick turns the tapped view into one of the
 * two callbacks.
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
 * Bottom sheet offering a photo from the camera or from the gallery. Each choice dismisses first,
 * then reports to the listener; cancel only dismisses.
 */
public class AddPhotoDialog extends Dialog implements View.OnClickListener {

    private OnAddPhotoListener mListener;

    public AddPhotoDialog(Activity activity) {
        super(activity, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_photo);
        // Full width, content height, bottom gravity and a slide-up animation on the window
        // together give the sheet its look.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideUpAnimation;
        findViewById(R.id.take_photo).setOnClickListener(this);
        findViewById(R.id.choose_photo).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnAddPhotoListener(OnAddPhotoListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so the listener can start the camera or
        // gallery screen without the dialog still showing. With a null listener, or a tap on
        // cancel, the dialog only closes.
        dismiss();
        if (mListener == null) return;
        if (v.getId() == R.id.take_photo) {
            mListener.onTakePhoto();
        } else if (v.getId() == R.id.choose_photo) {
            mListener.onChoosePhoto();
        }
    }

    public interface OnAddPhotoListener {
        void onTakePhoto();

        void onChoosePhoto();
    }
}
