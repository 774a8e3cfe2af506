/*
 * Shows a one-button message alert built with the support AlertDialog, taking the message either
 * as plain text or as a string resource id.
 */
package com.pelralia.bolebao.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.pelralia.bolebao.R;

public class AlloDialog {

    private Context mContext;

    public AlloDialog(Context context) {
        mContext = context;
    }

    public void hi(String body) {
        Dialog dialog = new AlertDialog
                .Builder(mContext)
                .setMessage(body)
                .setPositiveButton(R.string.okay, null)
                .create();
        // Tapping outside no longer closes the alert. The okay button has a null listener, so it
        // only dismisses, and the back key still closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hi(int msgId) {
        Dialog dialog = new AlertDialog
                .Builder(mContext)
                .setMessage(msgId)
                .setPositiveButton(R.string.okay, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
