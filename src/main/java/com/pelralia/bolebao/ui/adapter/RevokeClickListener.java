/*
 * Asks for confirmation before a submitted service request is revoked, and keeps the row position
 * for the dialog's buttons. Confirm goes to RevokeConfirmListener and cancel to
 * RevokeCancelListener; setState makes this control visible for state 1 rows.
 */
package com.pelralia.bolebao.ui.adapter;

import android.view.View;

import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.IOSDialog;

class RevokeClickListener implements View.OnClickListener {

    final int position;
    final ReserveAdapter adapter;

    RevokeClickListener(ReserveAdapter reserveAdapter, int position) {
        this.adapter = reserveAdapter;
        this.position = position;
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        new IOSDialog(adapter.mContext).init()
                .setTitle("撤销")
                .setMsg("撤销后，售后人员不会接受售后申请")
                .setPositiveButton("确认",new RevokeConfirmListener(this))
                .setNegativeButton("取消",new RevokeCancelListener(this))
                .show();
    }
}
