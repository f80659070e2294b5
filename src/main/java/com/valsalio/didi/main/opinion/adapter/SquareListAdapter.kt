/*
 * Binds square feed posts into post cards. Each card has an author header, body text,
 * share/comment/like counts, follow and like icons, a nested thumbnail grid, topic tags and a
 * source line. convert runs for every bound row and sets each optional view's visibility in both
 * branches, so a recycled holder does not keep a previous post's state. Header, follow, translate,
 * share, comment and like views raise child clicks for the host. A thumbnail opens a preview, and
 * a tap on a grid cell is forwarded as a click on the whole row. isSearch only decides whether the
 * follow icon may appear.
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
 * 广场动态列表，搜索时不显示关注按钮
 */
class SquareListAdapter(private val isSearch: Boolean = false) : BaseQuickAdapter<SquareList.RowsBean, BaseViewHolder>(R.layout.home_weiboitem_original_pictext) {
    override fun convert(helper: BaseViewHolder?, item: SquareList.RowsBean?) {
        if (helper != null && item != null) {
            GlideUtils.loadCircle(helper.getView(com.icctoro.xasq.R.id.profile_img), item.userImg)
            helper.setText(com.icctoro.xasq.R.id.profile_name, item.userNickName)
            helper.setText(R.id.profile_time, PostTimeHelper.getPostTime(item.postTime, item.postTimeDecribe))
            //正文
            helper.setText(R.id.weibo_Content, if (item.isTranslate && !TextUtils.isEmpty(item.translateText)) item.translateText else item.content)
            // Visibility follows the original content alone, so a post with empty content hides
            // the body regardless of translateText.
            helper.setGone(R.id.weibo_Content, !TextUtils.isEmpty(item.content))
            //点赞，转发，评论，来源
            helper.setText(R.id.tv_blog_share, item.sharedTimes.toString())
            helper.setText(R.id.tv_blog_comment, item.commentTimes.toString())
            helper.setText(R.id.tv_blog_like, item.numberOfPoints.toString())
            helper.setText(R.id.tv_blog_origin, mContext.getString(R.string.origin) + mContext.getString(R.string.double_dot) + item.invitationSource)
            //查看原文 或者 翻译
            helper.setText(R.id.blog_translate, if (item.isTranslate) mContext.getString(R.string.view_original) else mContext.getString(R.string.view_translation))
            helper.addOnClickListener(com.icctoro.xasq.R.id.profile_img)
            helper.addOnClickListener(com.icctoro.xasq.R.id.profile_name)
            helper.addOnClickListener(com.icctoro.xasq.R.id.iv_follow)
            helper.addOnClickListener(R.id.blog_translate)
            helper.addOnClickListener(R.id.iv_blog_share)
            helper.addOnClickListener(R.id.tv_blog_share)
            helper.addOnClickListener(R.id.iv_blog_comment)
            helper.addOnClickListener(R.id.tv_blog_comment)
            helper.addOnClickListener(R.id.iv_blog_like)
            helper.addOnClickListener(R.id.tv_blog_like)
            //关注|| 点赞
            helper.setImageResource(com.icctoro.xasq.R.id.iv_follow, if (item.isFocus == 1) R.mipmap.ic_followed else R.mipmap.ic_follow_normal)
            helper.setImageResource(R.id.iv_blog_like, if (item.likeStatus == 1) R.mipmap.ic_liked else R.mipmap.ic_like_normal)
            //图片
            val rvImage = helper.getView<RecyclerView>(R.id.weibo_image)
            val picShortObjs = item.picShortObjs
            if (picShortObjs == null || picShortObjs.isEmpty()) {
                helper.setGone(R.id.weibo_image, false)
            } else {
                helper.setGone(R.id.weibo_image, true)
                // A new BlogImageAdapter is built on every bind, so the grid always holds the
                // current post's thumbnails.
                val adapter = BlogImageAdapter(item.picShortObjs)
                // The tapped cell's position is used as the index into picObjs, so picObjs is read
                // as having the same order as picShortObjs.
                adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, _, position ->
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
                // A tap on a grid cell re-fires the outer row click with the post's data index,
                // adapterPosition minus headerLayoutCount; for example, row 3 under one header
                // reports position 2.
                adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                    //吾同广场item 点击事件回调
                    onItemClickListener?.onItemClick(this@SquareListAdapter, helper.itemView, helper.adapterPosition - headerLayoutCount)
                }
                adapter.bindToRecyclerView(rvImage)
            }
            //话题
            val tagNames = item.invitationLabelNames
            if (!TextUtils.isEmpty(tagNames)) {
                helper.setGone(R.id.iv_blog_tag, true)
                helper.setGone(R.id.tv_blog_tag, true)
                // The non-empty check above makes the !! hold. Tags are joined with two spaces,
                // and the loop breaks before appending a separator after the last one, so "a,b,c"
                // becomes "a  b  c". An empty item, as in "a,,b", still gets its separators.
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
            if (TextUtils.isEmpty(item.invitationSource)) {
                helper.setGone(R.id.tv_blog_origin, false)
            } else {
                helper.setGone(R.id.tv_blog_origin, true)
            }
            // The follow icon is shown only outside search and only for posts by another user,
            // judged by comparing userId with SpUtil.getUserId().
            if (!isSearch && item.userId != SpUtil.getUserId()) {
                helper.setGone(com.icctoro.xasq.R.id.iv_follow, true)
            } else {
                helper.setGone(com.icctoro.xasq.R.id.iv_follow, false)
            }
        }
    }

}
