package com.pelralia.droid.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.pelralia.bolebao.R;

/**
 * One-button hint dialog of the maker's library. A framework dialog, as the old screens that use it
 * have a framework (non-AppCompat) theme.
 */
public class BuguDialog {

	private Context context;

	public BuguDialog(Context context) {
		this.context = context;
	}

	public void hint(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.okay, null).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
