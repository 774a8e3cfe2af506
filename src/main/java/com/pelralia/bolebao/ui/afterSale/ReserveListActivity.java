/*
 * Lists the user's install or relocation bookings in a pull-to-refresh list and lets rows be
 * deleted or cancelled. The "type" intent extra picks the title, the adapter mode and which list
 * is requested from the server. Each refresh, whether pulled or started from onStart, sends one
 * SaleServiceListRequest. On success it replaces reserveList in place, so the adapter built over
 * that same list shows the new rows after notifyDataSetChanged. Requests are tagged with
 * volleyTag, which onDestroy uses to cancel the ones still pending.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.network.request.SaleServiceListRequest;
import com.pelralia.bolebao.network.response.SaleServiceListResponse;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.ui.adapter.OnItemDeleteListener;
import com.pelralia.bolebao.ui.adapter.ReserveAdapter;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ReserveListActivity extends BaseActivity implements OnItemDeleteListener {

    /**
     * Tag given to this screen's requests so that onDestroy can cancel them together.
     */
    private final static String volleyTag = LogUtils.makeTag(ReserveListActivity.class);

    private int reserveType;
    private PullToRefreshListView reserveListView;
    /**
     * Shared with the adapter. It is only changed in place and never reassigned, so the adapter
     * keeps seeing the current rows.
     */
    private List<SaleService> reserveList = new ArrayList<>();
    private ReserveAdapter reserveAdapter;

    /**
     * Opens the booking form with the same type. The empty view's add button also calls this.
     */
    @SingleClick
    public void onAddReserve(View view) {
        Intent intent = new Intent(this, ReserveActivity.class);
        intent.putExtra("type", reserveType);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_list);
        registerNetworkReceiver();
        initRefresh();
    }

    /**
     * Sets up the title, the list, the empty-state view and the type; it registers no receiver.
     * The adapter is built only after reserveType is read, so it gets the right mode.
     */
    private void registerNetworkReceiver() {
        TextView title = (TextView) findViewById(R.id.title);
        reserveListView = (PullToRefreshListView) findViewById(R.id.service_reserve_list);

        // The list shows this view while it has no rows. Its button leads to the same add flow as
        // onAddReserve.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_service_list_empty_view, null);
        TextView emptyNote = (TextView) emptyView.findViewById(R.id.service_empty_note);
        Button addBtn = (Button) emptyView.findViewById(R.id.add);
        emptyNote.setText(R.string.service_reserve_empty_note);
        addBtn.setText("添加预约");
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddReserve(view);
            }
        });

        reserveListView.setEmptyView(emptyView);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0. That leaves the layout's title unchanged, and the list
            // request then asks for type "2".
            reserveType = intent.getIntExtra("type", 0);
            if (reserveType == 1) {
                title.setText(R.string.reserve_install_device);
            }else if (reserveType == 2) {
                title.setText(R.string.reserve_move_device);
            }
        }

        reserveAdapter = new ReserveAdapter(this, reserveType, reserveList, this);
        reserveListView.setAdapter(reserveAdapter);

    }

    private void initRefresh() {
        reserveListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull stamps the last-updated label with the current date and time before
                // loading the list.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                requestReserveList();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Puts the list into its refreshing state, which calls the refresh listener, so the list
        // reloads whenever the screen starts or comes back, for example after adding a booking.
        // Passing false skips scrolling to show the header.
        reserveListView.setRefreshing(false);
    }

    private void requestReserveList() {
        // Type 1 asks for install bookings; every other value asks for type "2".
        String type = (reserveType == 1? "1" : "2");
        Request<?> request = new SaleServiceListRequest(type, new VolleyCallbacks.ResponseListener<SaleServiceListResponse>() {
            @Override
            public void onResponse(SaleServiceListResponse result) {
                // The refresh indicator is stopped on every outcome before the result is handled.
                reserveListView.onRefreshComplete();
                if (result.success) {
                    // Replaces rather than appends, so repeated refreshes do not duplicate rows.
                    reserveList.clear();
                    reserveList.addAll(result.saleServices);
                    reserveAdapter.notifyDataSetChanged();
                }else{
                    // On a server-side failure the current rows stay and the server's message is
                    // shown.
                    ToastUtils.show(ReserveListActivity.this, result.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                reserveListView.onRefreshComplete();
                CommonUtils.showNetworkError(ReserveListActivity.this, error);
            }
        }).setTag((Object) volleyTag);
        VolleyPlus.getInstance().add(request);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super stops Volley from delivering late responses to this finished
        // screen.
        VolleyPlus.getInstance().cancelAll(volleyTag);
        super.onDestroy();
    }

    @Override
    public void onDelete(final int position) {
        // The row item is captured at tap time. The row is removed only after the server call
        // reports done, with no reload.
        final SaleService item = reserveList.get(position);
        String id = item.id;
        NetworkApi.deleteSaleService(this, volleyTag, id, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                reserveList.remove(item);
                reserveAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCancel(final int position) {
        // Same pattern as onDelete, but it cancels the booking. The cancelled row also leaves this
        // list, with no reload.
        final SaleService item = reserveList.get(position);
        String id = item.id;
        NetworkApi.cancelSaleService(this, volleyTag, id, new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                reserveList.remove(item);
                reserveAdapter.notifyDataSetChanged();
            }
        });
    }
}
