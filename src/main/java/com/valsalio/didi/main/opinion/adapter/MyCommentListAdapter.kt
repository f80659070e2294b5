/*
 * Binds a row in the user's comment list. It shows the commenter, the time and the comment, then
 * the post it belongs to with its author's avatar, name and text. It also shows an optional quoted
 * comment that was replied to. Seven child views are registered for clicks so the host can react
 * to them.
 */
package com.valsalio.didi.main.opinion.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.main.opinion.helper.PostTimeHelper
import com.valsalio.didi.model.CommentList
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.SpUtil

class MyCommentListAdapter : BaseQuickAdapter<CommentList.RowsBean, BaseViewHolder>(R.layout.item_my_comment) {
    override fun convert(helper: BaseViewHolder?, item: CommentList.RowsBean?) {
        if (helper == null || item == null) return
        GlideUtils.loadCircle(helper.getView<View>(R.id.iv_comment_head) as ImageView, item.replyImg)
        helper.setText(R.id.tv_comment_name, item.replyName)
        val replyTime = item.replyTime
        helper.setText(R.id.tv_comment_time, PostTimeHelper.getPostTime(replyTime, item.replyTimeType))
        helper.setText(R.id.tv_comment_comments, item.replyComment)
        helper.addOnClickListener(R.id.iv_comment_head)
        helper.addOnClickListener(R.id.tv_comment_name)
        helper.addOnClickListener(R.id.ll_comment_content)
        helper.addOnClickListener(R.id.tv_comment_reply)
        helper.addOnClickListener(R.id.tv_answered_name)
        helper.addOnClickListener(R.id.iv_comment_image)
        helper.addOnClickListener(R.id.tv_reply_name)
        GlideUtils.loadCircle(helper.getView<View>(R.id.iv_comment_image) as ImageView, item.invitationUserImg)
        helper.setText(R.id.tv_reply_name, mContext.getString(R.string.at) + item.invitationUserName)
        helper.setText(R.id.tv_reply_comment, item.invitationContent)
        // The answered name and content are set even when empty; the block holding them is then
        // hidden below.
        helper.setText(R.id.tv_answered_name, item.beReplyName + mContext.getString(R.string.double_dot))
        helper.setText(R.id.tv_answered_content, item.beReplyContent)
        // The quoted block is shown only when beReplyContent is non-empty.
        helper.setGone(R.id.ll_answered, !TextUtils.isEmpty(item.beReplyContent))
        // The reply button shows only when the comment is neither by the stored user id nor
        // flagged isDelete.
        helper.setGone(R.id.tv_comment_reply, !(item.replyUserId == SpUtil.getUserId() || item.isDelete))
    }
}
