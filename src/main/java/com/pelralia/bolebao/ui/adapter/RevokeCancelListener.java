/*
 * Handles the cancel button of the revoke confirmation dialog shown by RevokeClickListener; a
 * click takes no action.
 */
package com.pelralia.bolebao.ui.adapter;

import android.view.View;

class RevokeCancelListener implements View.OnClickListener {
    private final RevokeClickListener outer;

    RevokeCancelListener(RevokeClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {

    }
}
