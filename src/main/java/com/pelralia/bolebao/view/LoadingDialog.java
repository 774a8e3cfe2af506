/*
 * Indeterminate progress dialog whose message is fixed at construction. The message comes from a
 * default string resource, a given resource id or a literal string, and is applied in onCreate.
 */
package com.pelralia.bolebao.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.pelralia.bolebao.R;

/**
 * 显示进度的模式对话框
 */

public class LoadingDialog extends ProgressDialog {

    private String mMessage;

    public LoadingDialog(Context context) {
        super(context);
        mMessage = getContext().getString(R.string.connecting_server_msg);
    }

    public LoadingDialog(Context context, int resId) {
        super(context);
        mMessage = context.getString(resId);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner shows no progress amount, and a touch outside the dialog does not close it.
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
        setMessage(mMessage);
    }

}
