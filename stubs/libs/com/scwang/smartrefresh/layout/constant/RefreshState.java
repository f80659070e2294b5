/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): RefreshState, the states a
 * SmartRefreshLayout passes through and shows in its header and footer.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}
