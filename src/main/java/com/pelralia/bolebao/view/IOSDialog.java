/*
 * Wraps a plain Dialog around an inflated layout that has a title, a message and two button views.
 * init must run before any setter or show, because those use the views and the dialog it creates.
 * Each button setter wraps the caller's listener, so a click runs that listener and then closes
 * the dialog.
 */
package com.pelralia.bolebao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelralia.bolebao.R;

/**
 * iOS-style confirm dialog: optional title, a message and up to two buttons. init() builds it;
 * the setters return this for chaining. A button click runs its listener, then dismisses.
 */
public class IOSDialog {

    /**
     * Kept only for init; the views and the dialog are built there, not in the constructor.
     */
    private Context mContext;
    private Dialog mDialog;
    private TextView mTitle, mMsg, mPositive, mNegative;

    public IOSDialog(Context context) {
        mContext = context;
    }

    public IOSDialog init() {
        // Inflated without a parent, because the dialog becomes the view's container through
        // setContentView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ios, null);
        mTitle = (TextView) view.findViewById(R.id.ios_title);
        mMsg = (TextView) view.findViewById(R.id.ios_msg);
        mPositive = (TextView) view.findViewById(R.id.ios_positive);
        mNegative = (TextView) view.findViewById(R.id.ios_negative);
        // Title and negative button show only once they are set.
        mTitle.setVisibility(View.GONE);
        mNegative.setVisibility(View.GONE);
        mDialog = new Dialog(mContext, R.style.AppDialog);
        mDialog.setContentView(view);
        return this;
    }

    public IOSDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSDialog setMsg(String msg) {
        mMsg.setText(msg);
        return this;
    }

    public IOSDialog setPositiveButton(String text, View.OnClickListener listener) {
        bindButton(mPositive, text, listener);
        return this;
    }

    public IOSDialog setNegativeButton(String text, View.OnClickListener listener) {
        bindButton(mNegative, text, listener);
        return this;
    }

    /**
     * A null listener is allowed, and the button then only dismisses. Calling a setter a second
     * time replaces the earlier text and listener.
     */
    private void bindButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
