/*
 * Binds user search results into rows with a round avatar, nickname, and follow and fan counts,
 * each count prefixed by its label and the shared separator string. Only the follow icon registers
 * a child click. Its image is set from isAttention during binding, so the row has to be rebound
 * before a changed follow state shows.
 */
package com.valsalio.didi.main.opinion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.model.BlogSearchUser
import com.valsalio.didi.utils.GlideUtils

class UserListAdapter : BaseQuickAdapter<BlogSearchUser, BaseViewHolder>(R.layout.item_search_user) {
    override fun convert(helper: BaseViewHolder?, item: BlogSearchUser?) {
        if (helper != null && item != null) {
            GlideUtils.loadCircle(helper.getView(com.icctoro.xasq.R.id.profile_img), item.headImg)
            helper.setText(com.icctoro.xasq.R.id.profile_name, item.nickName)
            // focusCount fills the follow line and focusedCount the fans line; the count is
            // appended after label and separator, so a focusCount of 12 ends the text with 12.
            helper.setText(com.icctoro.xasq.R.id.follow_count, mContext.getString(R.string.follow) + mContext.getString(R.string.double_dot) + item.focusCount.toString())
            helper.setText(com.icctoro.xasq.R.id.fans_count, mContext.getString(R.string.fans) + mContext.getString(R.string.double_dot) + item.focusedCount.toString())
            helper.addOnClickListener(com.icctoro.xasq.R.id.iv_follow)
            helper.setImageResource(com.icctoro.xasq.R.id.iv_follow, if (item.isAttention) R.mipmap.ic_followed else R.mipmap.ic_follow_normal)
        }
    }
}
