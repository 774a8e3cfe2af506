package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Replacement for Android-PullToRefresh's PullToRefreshListView (not served): a ListView inside
 * the SwipeRefreshLayout of PullToRefreshBase. Layouts name it, hence the (Context, AttributeSet)
 * constructor; the layout's list attributes go to the inner ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /** An empty view without a parent is placed in the list's frame, as the library does. */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() == null) {
            frame.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        refreshableView.setEmptyView(emptyView);
    }
}
