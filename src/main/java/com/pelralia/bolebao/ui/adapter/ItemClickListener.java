/*
 * Opens the detail screen for a tapped row by handing its service record to
 * ReserveAdapter.startActivity, which picks the activity from the record's state.
 */
package com.pelralia.bolebao.ui.adapter;

import android.view.View;

import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.d.aop.SingleClick;

class ItemClickListener implements View.OnClickListener {
    final SaleService saleService;
    final ReserveAdapter adapter;

    ItemClickListener(ReserveAdapter reserveAdapter, SaleService saleService) {
        this.adapter = reserveAdapter;
        this.saleService = saleService;
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        adapter.startActivity(saleService);
    }
}
