/*
 * Opens a confirmation dialog when a row's delete control is clicked, and keeps the row position
 * and adapter so the dialog's buttons can act on them. The confirm button goes to
 * DeleteConfirmListener and the cancel button to DeleteCancelListener, and both hold this object
 * to reach that state.
 */
package com.pelralia.bolebao.ui.adapter;

import android.view.View;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.IOSDialog;

class DeleteClickListener implements View.OnClickListener {
    final int position;
    final ReserveAdapter adapter;

    DeleteClickListener(ReserveAdapter reserveAdapter, int position) {
        this.adapter = reserveAdapter;
        this.position = position;
    }
    @Override
    @SingleClick
    public void onClick(View v) {
        new IOSDialog(adapter.mContext).init()
                .setTitle(adapter.mContext.getResources().getString(R.string.confirm))
                .setMsg(adapter.mContext.getResources().getString(R.string.delete_a_record_note))
                .setPositiveButton("确认", new DeleteConfirmListener(this))
                .setNegativeButton("取消", new DeleteCancelListener(this))
                .show();

    }
}
