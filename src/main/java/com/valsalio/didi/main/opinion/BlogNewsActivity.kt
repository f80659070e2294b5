/*
 * Shows a refreshable blog news list filled with ten identical "it" strings; nothing is loaded
 * from a presenter or the network.
 */
package com.valsalio.didi.main.opinion

import androidx.recyclerview.widget.RecyclerView
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.main.opinion.adapter.BlogNewsListAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class BlogNewsActivity : BaseActivity(), OnRefreshLoadMoreListener {
    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(this)

        val list = mutableListOf<String>()
        for (i in 0 until 10) {
            list.add("it")
        }
        val adapter = BlogNewsListAdapter(list)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_blog_tips
    }

    /**
     * Only stops the load-more indicator after a 2 ms delay; no items are added.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        refreshLayout?.finishLoadMore(2)
    }

    /**
     * Likewise ends the refresh after a 3 ms delay without reloading the list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayout.finishRefresh(3)
    }
}
