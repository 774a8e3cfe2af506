/*
 * Lists the user's after-sale fault records in a pull-to-refresh list and lets a row be deleted or
 * cancelled through server calls. onCreate builds the list, its empty view and its adapter, then
 * installs the refresh listener. Each onStart triggers a refresh, and the refresh listener stamps
 * the last-updated label and calls loadFaults. A successful response refills the shared faults
 * list, and the adapter is then notified. Requests are tagged with TAG so that onDestroy can
 * cancel the ones still pending.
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
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.network.request.SaleServiceListRequest;
import com.pelralia.bolebao.network.response.SaleServiceListResponse;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.ui.adapter.FaultAdapter;
import com.pelralia.bolebao.ui.adapter.OnItemDeleteListener;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FaultListActivity extends BaseActivity implements OnItemDeleteListener {

	/**
	 * Serves as the log tag and also as the Volley request tag, which cancelAll in onDestroy
	 * matches.
	 */
	private final static String TAG = LogUtils.makeTag(FaultListActivity.class);
	
	private PullToRefreshListView listView;
	private FaultAdapter faultAdapter;
	/**
	 * Passed to the adapter and never reassigned. It is only changed in place (cleared and
	 * refilled, or one item removed), and each change is followed by notifyDataSetChanged.
	 */
	private List<SaleService> faults = new ArrayList<>();
	
	private Button addButton;
	
	/**
	 * Entry point for adding a fault. The add button in the empty view forwards its click here.
	 */
	@SingleClick
	public void onAddFault(View v) {
		openAddFaultPage();
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault_list);
		registerNetworkReceiver();
		// Must follow registerNetworkReceiver, which assigns listView.
		setupRefresh();
	}
	
	/**
	 * Finds the list and inflates an empty-state view that holds an add button and a fixed note.
	 * It then attaches the adapter over faults, with this activity as the delete/cancel listener.
	 */
	private void registerNetworkReceiver() {
		listView = (PullToRefreshListView) findViewById(R.id.service_fault_list);
		View emptyView = getLayoutInflater().inflate(R.layout.layout_service_list_empty_view, null);
		addButton = (Button) emptyView.findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAddFault(view);
			}
		});
		((TextView)emptyView.findViewById(R.id.service_empty_note)).setText("你还没有报修记录");
		// The list shows this view in place of rows whenever the adapter is empty, for example
		// before the first load or after the last row is removed.
		listView.setEmptyView(emptyView);
		faultAdapter = new FaultAdapter(this, faults, this);
		listView.setAdapter(faultAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// In this pull-to-refresh library, setRefreshing enters the refreshing state without
		// scrolling the header into view and fires the refresh listener. The list therefore
		// reloads each time the activity becomes visible, including on return from
		// FaultRepairActivity.
		listView.setRefreshing(false);
	}
	
	private void setupRefresh() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label combines the current date and time in abbreviated form and is shown in
                // the pull header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadFaults();
            }
        });
	}
	
	private void loadFaults() {
		// The response callback and the error callback both end the refresh state first, so the
		// header stops spinning whatever the outcome.
		Request<?> request = new SaleServiceListRequest("3", new VolleyCallbacks.ResponseListener<SaleServiceListResponse>() {

			@Override
			public void onResponse(SaleServiceListResponse response) {
				listView.onRefreshComplete();
				// On a failure flag the old rows stay in place and only the server's error message
				// is shown.
				if (response.success) {
					// Clearing and refilling keeps the same list instance that the adapter was
					// built over.
					faults.clear();
					faults.addAll(response.saleServices);
					faultAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(FaultListActivity.this, response.errorMsg);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				CommonUtils.showNetworkError(FaultListActivity.this, error);
			}
			
		}).setTag(TAG);
		VolleyPlus.getInstance().add(request);
	}
	
	private void openAddFaultPage() {
		Intent intent = new Intent(FaultListActivity.this, FaultRepairActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every queued request tagged TAG before teardown, so no response arrives for a
		// destroyed screen.
		VolleyPlus.getInstance().cancelAll(TAG);
		super.onDestroy();
	}

	@Override
	public void onDelete(final int position) {
		// The item is captured before the asynchronous call. onDone removes it by object rather
		// than by position, so a shift in positions before the callback does not drop a
		// neighbouring row.
		final SaleService fault = faults.get(position);
		String id = fault.id;
		NetworkApi.deleteSaleService(this, TAG, id, new NetworkApi.SimpleCallback() {

			@Override
			public void onDone() {
				faults.remove(fault);
				faultAdapter.notifyDataSetChanged();
			}
			
		});
	}

	@Override
	public void onCancel(final int position) {
		// Same flow as onDelete: when the server call completes, the cancelled record is dropped
		// from this list.
		final SaleService fault = faults.get(position);
		String id = fault.id;
		NetworkApi.cancelSaleService(this, TAG, id, new NetworkApi.SimpleCallback() {

			@Override
			public void onDone() {
				faults.remove(fault);
				faultAdapter.notifyDataSetChanged();
			}
			
		});
	}
}
