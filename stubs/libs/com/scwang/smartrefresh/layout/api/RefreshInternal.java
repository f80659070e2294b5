/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): RefreshInternal, the part shared
 * by headers and footers: the view the layout shows and the state changes it reflects.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {

    View getView();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
