package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replacement for Chris Banes' Android-PullToRefresh (not served), handed to the support
 * library's SwipeRefreshLayout. The refreshable view sits in a frame (with room for an empty
 * view); the pull starts only when that view is scrolled to its top.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final FrameLayout frame;
    protected final T refreshableView;
    private OnRefreshListener<T> listener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame = new FrameLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        frame.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callRefreshListener();
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    @Override
    public boolean canChildScrollUp() {
        return refreshableView.canScrollVertically(-1);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Shows the refreshing state and calls the listener, as a pull does. */
    @Override
    public void setRefreshing(boolean doScroll) {
        super.setRefreshing(true);
        callRefreshListener();
    }

    public void onRefreshComplete() {
        super.setRefreshing(false);
    }

    /** The label is kept as the view's content description; the spinner shows no text. */
    public PullToRefreshBase<T> getLoadingLayoutProxy() {
        return this;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        setContentDescription(label);
    }

    private void callRefreshListener() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }
}
