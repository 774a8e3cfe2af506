/*
 * Confirm button of the delete dialog: it passes the stored row position to the adapter's
 * OnItemDeleteListener.onDelete.
 */
package com.pelralia.bolebao.ui.adapter;

import android.view.View;

class DeleteConfirmListener implements View.OnClickListener {
    private final DeleteClickListener outer;

    DeleteConfirmListener(DeleteClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.adapter.mDeleteListener.onDelete(outer.position);
    }
}
