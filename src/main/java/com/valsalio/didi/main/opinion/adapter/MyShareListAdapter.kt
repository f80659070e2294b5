/*
 * Binds each share record into a comment-style row. The top half shows the sharer's round avatar,
 * nickname and relative share time. The lower half shows the shared post's author avatar, an
 * @-prefixed author name and the post text. Taps on both avatars and both names are registered as
 * child clicks, so the host handles them through the adapter's child-click listener rather than
 * the row click.
 */
package com.valsalio.didi.main.opinion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.main.opinion.helper.PostTimeHelper
import com.valsalio.didi.model.ShareList
import com.valsalio.didi.utils.GlideUtils

class MyShareListAdapter : BaseQuickAdapter<ShareList.RowsBean, BaseViewHolder>(R.layout.item_my_comment) {
    override fun convert(helper: BaseViewHolder?, item: ShareList.RowsBean?) {
        if (helper != null && item != null) {
            GlideUtils.loadCircle(helper.getView(R.id.iv_comment_head), item.shareHeadImg)
            helper.setText(R.id.tv_comment_name, item.shareNickname)
            helper.setText(R.id.tv_comment_time, PostTimeHelper.getPostTime(item.shareTime, item.shareTimeType))
            // The comment text is a fixed localized string, not data from the record, so every
            // share row reads the same here.
            helper.setText(R.id.tv_comment_comments, mContext.getString(R.string.share_content))
            helper.addOnClickListener(R.id.iv_comment_head)
            helper.addOnClickListener(R.id.tv_comment_name)
            helper.addOnClickListener(R.id.iv_comment_image)
            helper.addOnClickListener(R.id.tv_reply_name)
            //原帖作者头像
            GlideUtils.loadCircle(helper.getView(R.id.iv_comment_image), item.sendInvUserHeadImg)
            helper.setText(R.id.tv_reply_name, mContext.getString(R.string.at) + item.sendInvUserNickname)
            helper.setText(R.id.tv_reply_comment, item.invitationContent)
            // setGone(false) collapses the answered block and reply button to GONE, since a share
            // row has neither.
            helper.setGone(R.id.ll_answered, false)
            helper.setGone(R.id.tv_comment_reply, false)
        }
    }
}
