/*
 * Binds a row in the user's like list using the same item_my_comment layout as
 * MyCommentListAdapter. It shows the liker's avatar, name and time, a fixed like_your_blog
 * message, and the liked post's author and text.
 */
package com.valsalio.didi.main.opinion.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.main.opinion.helper.PostTimeHelper
import com.valsalio.didi.model.LikeList
import com.valsalio.didi.utils.GlideUtils

class MyLikeListAdapter : BaseQuickAdapter<LikeList.RowsBean, BaseViewHolder>(R.layout.item_my_comment) {
    override fun convert(helper: BaseViewHolder?, item: LikeList.RowsBean?) {
        if (helper == null || item == null) return
        GlideUtils.loadCircle(helper.getView<View>(R.id.iv_comment_head) as ImageView, item.pointHeadImg)
        helper.setText(R.id.tv_comment_name, item.pointNickname)
        helper.setText(R.id.tv_comment_time,
                PostTimeHelper.getPostTime(item.pointTime, item.pointTimeType))
        helper.setText(R.id.tv_comment_comments, mContext.getString(R.string.like_your_blog))
        helper.addOnClickListener(R.id.iv_comment_head)
        helper.addOnClickListener(R.id.tv_comment_name)
        // Only four child views get click handlers here; the comment body, reply and answered-name
        // views are not registered.
        helper.addOnClickListener(R.id.iv_comment_image)
        helper.addOnClickListener(R.id.tv_reply_name)
        GlideUtils.loadCircle(helper.getView<View>(R.id.iv_comment_image) as ImageView, item.sendInvUserHeadImg)
        helper.setText(R.id.tv_reply_name, mContext.getString(R.string.at) + item.sendInvUserNickname)
        helper.setText(R.id.tv_reply_comment, item.invitationContent)
        // A like row has no quoted comment and no reply action, so both of these views are always
        // GONE.
        helper.setGone(R.id.ll_answered, false)
        helper.setGone(R.id.tv_comment_reply, false)
    }
}
