/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): ClassicsHeader, the default
 * header, telling with a spinner and text whether to pull, to release or that it refreshes.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsHeader extends ClassicsView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence textFor(RefreshState state) {
        switch (state) {
            case ReleaseToRefresh:
                return "Release to refresh";
            case Refreshing:
                return "Refreshing...";
            case RefreshFinish:
                return "Refresh finished";
            default:
                return "Pull down to refresh";
        }
    }
}
