/*
 * Binds a user's post list into post cards that carry a visibility label and a delete button in
 * place of a follow button. Each bind sets the author header, body text or its translation,
 * counts, like icon, a freshly built thumbnail grid, topic tags and a source line. Header,
 * translate, delete, share, comment and like views raise child clicks for the host to handle.
 * Ownership is decided by comparing the post's userId with SpUtil.getUserId(), and only the owner
 * sees the label and delete button.
 */
package com.valsalio.didi.main.opinion.adapter

import android.app.Activity
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.main.opinion.helper.PostTimeHelper
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.SpUtil
import com.previewlibrary.GPreviewBuilder

/**
 * 用户详情 动态列表
 */
class UserDetailAdapter : BaseQuickAdapter<SquareList.RowsBean, BaseViewHolder>(R.layout.layout_user_blog_content) {
    override fun convert(helper: BaseViewHolder?, item: SquareList.RowsBean?) {
        if (helper != null && item != null) {
            GlideUtils.loadCircle(helper.getView(com.icctoro.xasq.R.id.profile_img), item.userImg)
            helper.setText(com.icctoro.xasq.R.id.profile_name, item.userNickName)
            helper.setText(R.id.profile_time, PostTimeHelper.getPostTime(item.postTime, item.postTimeDecribe))
            //正文
            helper.setText(R.id.weibo_Content, if (item.isTranslate && !TextUtils.isEmpty(item.translateText)) item.translateText else item.content)
            // Visibility depends on the original content only, so empty content hides the body
            // even when a translation exists.
            helper.setGone(R.id.weibo_Content, !TextUtils.isEmpty(item.content))
            //点赞，转发，评论
            helper.setText(R.id.tv_blog_share, item.sharedTimes.toString())
            helper.setText(R.id.tv_blog_comment, item.commentTimes.toString())
            helper.setText(R.id.tv_blog_like, item.numberOfPoints.toString())
            //权限  订阅 或 公开
            helper.setText(R.id.tv_blog_permission, if (item.limitsOfAuthority == "6009-002") mContext.getString(R.string.subscription) else mContext.getString(R.string.type_public))
            // setVisible(false) makes the view INVISIBLE rather than GONE, so the label keeps its
            // space on other users' posts.
            helper.setVisible(R.id.tv_blog_permission, item.userId == SpUtil.getUserId())
            //删除
            helper.setVisible(com.icctoro.xasq.R.id.iv_follow, item.userId == SpUtil.getUserId())
            helper.setImageResource(com.icctoro.xasq.R.id.iv_follow, R.drawable.ic_blue_del)
            //查看原文 或者 翻译
            helper.setText(R.id.blog_translate, if (item.isTranslate) mContext.getString(R.string.view_original) else mContext.getString(R.string.view_translation))
            helper.addOnClickListener(com.icctoro.xasq.R.id.profile_img)
            helper.addOnClickListener(com.icctoro.xasq.R.id.profile_name)
            helper.addOnClickListener(R.id.blog_translate)
            helper.addOnClickListener(com.icctoro.xasq.R.id.iv_follow)
            helper.addOnClickListener(R.id.iv_blog_share)
            helper.addOnClickListener(R.id.tv_blog_share)
            helper.addOnClickListener(R.id.iv_blog_comment)
            helper.addOnClickListener(R.id.tv_blog_comment)
            helper.addOnClickListener(R.id.iv_blog_like)
            helper.addOnClickListener(R.id.tv_blog_like)
            //点赞
            helper.setImageResource(R.id.iv_blog_like, if (item.likeStatus == 1) R.mipmap.ic_liked else R.mipmap.ic_like_normal)
            //图片
            val rvImage = helper.getView<RecyclerView>(R.id.weibo_image)
            val picShortObjs = item.picShortObjs
            if (picShortObjs == null || picShortObjs.isEmpty()) {
                helper.setGone(R.id.weibo_image, false)
            } else {
                helper.setGone(R.id.weibo_image, true)
                // A new grid adapter is built on every bind. A thumbnail tap opens the preview at
                // its index in picObjs, which is read as sharing order with picShortObjs. A tap on
                // a grid cell re-fires this adapter's row click with adapterPosition minus
                // headerLayoutCount; for example, row 4 under one header reports 3.
                val adapter = BlogImageAdapter(item.picShortObjs)
                adapter.bindToRecyclerView(rvImage)
                adapter.setOnItemChildClickListener { adapter, view, position ->
                    //点击图片查看大图
                    GPreviewBuilder.from(mContext as Activity)
                        .setData(item.picObjs)
                        .setCurrentIndex(position)
                        .setSingleFling(false)
                        .setFullscreen(false)//是否全屏
                        .setDrag(false)
                        .setType(GPreviewBuilder.IndicatorType.Dot)//指示器类型
                        .start()
                }
                //item 点击事件回调
                adapter.setOnItemClickListener { adapter, _, position ->
                    onItemClickListener?.onItemClick(this@UserDetailAdapter, helper.itemView, helper.adapterPosition - headerLayoutCount)
                }
            }
            //话题
            val tagNames = item.invitationLabelNames
            if (!TextUtils.isEmpty(tagNames)) {
                helper.setGone(R.id.iv_blog_tag, true)
                helper.setGone(R.id.tv_blog_tag, true)
                // The non-empty check makes the !! hold. Tags are joined with two spaces and the
                // loop breaks before the last separator, so "x,y" becomes "x  y" with no trailing
                // gap.
                val tags = tagNames!!.split(",")
                val tagString = StringBuilder()
                for (i in tags.indices) {
                    tagString.append(tags[i])
                    if (i == tags.size - 1) {
                        break
                    }
                    tagString.append("  ")
                }
                helper.setText(R.id.tv_blog_tag, tagString.toString())
            } else {
                helper.setGone(R.id.iv_blog_tag, false)
                helper.setGone(R.id.tv_blog_tag, false)
            }
            //来源
            if (!TextUtils.isEmpty(item.origin)) {
                helper.setGone(R.id.tv_blog_origin, true)
                helper.setText(R.id.tv_blog_origin, mContext.getString(R.string.origin) + mContext.getString(R.string.double_dot) + item.invitationSource)
            } else {
                helper.setGone(R.id.tv_blog_origin, false)
            }
        }
    }
}
