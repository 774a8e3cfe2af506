/*
 * Confirm button of the revoke dialog: it reports the stored row position through the adapter's
 * OnItemDeleteListener.onCancel.
 */
package com.pelralia.bolebao.ui.adapter;

import android.view.View;

class RevokeConfirmListener implements View.OnClickListener {
    private final RevokeClickListener outer;

    RevokeConfirmListener(RevokeClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.adapter.mDeleteListener.onCancel(outer.position);
    }
}
