/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): ClassicsFooter, the default
 * footer, telling with a spinner and text whether to pull, to release or that it loads.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsFooter extends ClassicsView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence textFor(RefreshState state) {
        switch (state) {
            case ReleaseToLoad:
                return "Release to load more";
            case Loading:
                return "Loading...";
            case LoadFinish:
                return "Load finished";
            default:
                return "Pull up to load more";
        }
    }
}
