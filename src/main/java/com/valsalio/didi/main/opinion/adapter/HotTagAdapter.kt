/*
 * Shows each hot tag as a title chip whose selected state comes from the model's isSelected.
 * Because of this, recycled rows and notifyItemChanged always show the current selection. Title
 * taps go to the child-click listener.
 */
package com.valsalio.didi.main.opinion.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.model.HotTag

class HotTagAdapter(list: List<HotTag>) : BaseQuickAdapter<HotTag, BaseViewHolder>(R.layout.item_tag_hot_list, list) {
    override fun convert(helper: BaseViewHolder?, item: HotTag?) {
        if (helper == null || item == null) return
        helper.setText(com.icctoro.xasq.R.id.tv_title, item.labelContent)
        helper.addOnClickListener(com.icctoro.xasq.R.id.tv_title)
        helper.getView<TextView>(com.icctoro.xasq.R.id.tv_title).isSelected = item.isSelected
    }
}
