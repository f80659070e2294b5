/*
 * Binds one post row in a feed: author, time, text, share, comment and like counts, source,
 * translate toggle, follow and like icons, image grid and tags. Each tappable part is registered
 * with addOnClickListener, so the host's child-click listener handles it. The adapter keeps no
 * state of its own and reads everything from SquareList.RowsBean. Optional parts are hidden when
 * their data is empty.
 */
package com.valsalio.didi.main.opinion.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.view.SpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class FollowListAdapter : BaseQuickAdapter<SquareList.RowsBean, BaseViewHolder>(R.layout.home_weiboitem_original_pictext) {
    override fun convert(helper: BaseViewHolder?, item: SquareList.RowsBean?) {
        if (helper == null || item == null) return
        GlideUtils.load(helper.getView<ImageView>(com.icctoro.xasq.R.id.profile_img), item.userImg)
        helper.setText(com.icctoro.xasq.R.id.profile_name, item.userNickName)
        helper.setText(R.id.profile_time, item.postTime)
        helper.setText(R.id.weibo_Content, item.content)
        helper.setText(R.id.tv_blog_share, item.sharedTimes.toString())
        helper.setText(R.id.tv_blog_comment, item.commentTimes.toString())
        helper.setText(R.id.tv_blog_like, item.numberOfPoints.toString())
        helper.setText(R.id.tv_blog_origin, mContext.getString(R.string.origin) + mContext.getString(R.string.double_dot) + item.invitationSource)
        // When isTranslate is true the button offers view_original; otherwise it offers
        // view_translation.
        helper.setText(R.id.blog_translate, mContext.getString(if (item.isTranslate) R.string.view_original else R.string.view_translation))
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
        // Both flags count as on only when they equal 1; any other value shows the normal icon.
        helper.setImageResource(com.icctoro.xasq.R.id.iv_follow, if (item.isFocus == 1) R.mipmap.ic_followed else R.mipmap.ic_follow_normal)
        helper.setImageResource(R.id.iv_blog_like, if (item.likeStatus == 1) R.mipmap.ic_liked else R.mipmap.ic_like_normal)
        val list = helper.getView<RecyclerView>(R.id.weibo_image)
        // A null or empty picture list hides the image grid with GONE, so it takes no space.
        if (item.picShortObjs == null || item.picShortObjs.isEmpty()) {
            helper.setGone(R.id.weibo_image, false)
        } else {
            helper.setGone(R.id.weibo_image, true)
            // A fresh BlogImageAdapter is set on each bind, because a recycled row still holds the
            // previous post's adapter.
            list.adapter = BlogImageAdapter(item.picShortObjs)
            val space = QMUIDisplayHelper.dp2px(mContext, 10)
            // recycled rows already carry the spacing decoration
            if (list.itemDecorationCount == 0) {
                list.addItemDecoration(SpaceItemDecoration(space))
            }
        }
        //如果标签为空，隐藏标签tag
        val invitationLabelNames = item.invitationLabelNames
        // setVisible in this adapter library switches between VISIBLE and INVISIBLE, so hidden tag
        // views still keep their space.
        if (invitationLabelNames.isNotEmpty()) {
            helper.setVisible(R.id.iv_blog_tag, true)
            helper.setVisible(R.id.tv_blog_tag, true)
            // Joins the comma-separated names with two spaces and nothing after the last one; for
            // example, "a,b,c" becomes "a  b  c".
            val split = invitationLabelNames.split(",")
            val builder = StringBuilder()
            split.forEachIndexed { index, s ->
                builder.append(s)
                if (index == split.size - 1) return@forEachIndexed
                builder.append("  ")
            }
            helper.setText(R.id.tv_blog_tag, builder.toString())
        } else {
            helper.setVisible(R.id.iv_blog_tag, false)
            helper.setVisible(R.id.tv_blog_tag, false)
        }

        val origin = item.origin
        // An empty origin hides the source line while keeping its space, even though its text was
        // already set above.
        if (origin.isNotEmpty()) {
            helper.setVisible(R.id.tv_blog_origin, true)
        } else {
            helper.setVisible(R.id.tv_blog_origin, false)
        }
    }
}
