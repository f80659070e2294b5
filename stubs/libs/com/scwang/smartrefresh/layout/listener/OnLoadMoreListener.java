/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): OnLoadMoreListener, called when a
 * load starts (pulled up past the footer at the end of the content, or autoLoadMore).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
