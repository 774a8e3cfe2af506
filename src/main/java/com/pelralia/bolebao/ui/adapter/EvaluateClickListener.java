/*
 * Opens EvaluateActivity for one service record when its evaluate button is clicked.
 */
package com.pelralia.bolebao.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.ui.afterSale.EvaluateActivity;
import com.pelralia.bolebao.d.aop.SingleClick;

class EvaluateClickListener implements View.OnClickListener {
    final SaleService saleService;
    final ReserveAdapter adapter;

    EvaluateClickListener(ReserveAdapter reserveAdapter, SaleService saleService) {
        this.adapter = reserveAdapter;
        this.saleService = saleService;
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        // Passes the record id as "mId" and the adapter's reserve type as "type". setState makes
        // this button visible for state 3 rows.
        Intent intent = new Intent(adapter.mContext, EvaluateActivity.class);
        intent.putExtra("mId", saleService.id);
        intent.putExtra("type", adapter.mReserveType);
        adapter.mContext.startActivity(intent);
    }
}
