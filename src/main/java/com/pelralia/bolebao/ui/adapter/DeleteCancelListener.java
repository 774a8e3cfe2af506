/*
 * Handles the cancel button of the delete confirmation dialog that DeleteClickListener shows; a
 * click takes no action.
 */
package com.pelralia.bolebao.ui.adapter;

import android.view.View;

class DeleteCancelListener implements View.OnClickListener {
    private final DeleteClickListener outer;

    DeleteCancelListener(DeleteClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {

    }
}
