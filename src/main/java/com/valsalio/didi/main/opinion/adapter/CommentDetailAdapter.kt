/*
 * Binds one comment row: circular avatar, name, formatted time and text. It registers clicks on
 * the reply button, name and avatar for the host list's child-click listener.
 */
package com.valsalio.didi.main.opinion.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.main.opinion.helper.PostTimeHelper
import com.valsalio.didi.model.CommentList
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.SpUtil

class CommentDetailAdapter : BaseQuickAdapter<CommentList.RowsBean, BaseViewHolder>(R.layout.mainfragment_weiboitem_detail_commentbar_comment_item) {
    override fun convert(helper: BaseViewHolder?, item: CommentList.RowsBean?) {
        if (helper == null || item == null) return
        GlideUtils.loadCircle(helper.getView<ImageView>(com.icctoro.xasq.R.id.profile_img), item.replyImg)
        helper.setText(R.id.comment_profile_name, item.replyName)
        val replyTime = item.replyTime
        helper.setText(R.id.comment_profile_time, PostTimeHelper.getPostTime(replyTime, item.replyTimeType))
        val comment: String
        // With no replied-to name the text is the bare comment; otherwise it is the at string,
        // that name, the double_dot string, then the comment.
        if (TextUtils.isEmpty(item.beReplyName)) {
            comment = item.replyComment
        } else {
            comment = mContext.getString(R.string.at) + item.beReplyName + mContext.getString(R.string.double_dot) + item.replyComment
        }
        helper.setText(R.id.comment_content, comment)
        helper.addOnClickListener(R.id.tv_replay)
        helper.addOnClickListener(R.id.comment_profile_name)
        helper.addOnClickListener(com.icctoro.xasq.R.id.profile_img)
        // setGone shows the reply button only when the comment's replyUserId differs from the
        // stored user id, so it is hidden on the user's own comments.
        helper.setGone(R.id.tv_replay, item.replyUserId != SpUtil.getUserId())
    }
}
