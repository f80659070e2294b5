package com.valsalio.didi.main.opinion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R

/**
 * One text row per entry of the blog news list.
 */
class BlogNewsListAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_blog_news, list) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (helper == null) return
        helper.setText(R.id.tv_blog_news, item)
    }
}
