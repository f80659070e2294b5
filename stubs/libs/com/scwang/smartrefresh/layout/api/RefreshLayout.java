/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): RefreshLayout, what refresh and
 * load-more listeners are handed: start and finish a refresh or a load, switch pulling on or off.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    ViewGroup getLayout();

    /** Shows the header and calls the refresh listener, unless a refresh or load is running. */
    boolean autoRefresh();

    /** Shows the footer and calls the load-more listener, unless a refresh or load is running. */
    boolean autoLoadMore();

    RefreshLayout finishRefresh();

    /** Ends the running refresh after this many milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();

    /** Ends the running load after this many milliseconds. */
    RefreshLayout finishLoadMore(int delayed);

    /** Whether pulling down starts a refresh (autoRefresh works either way). */
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);
}
