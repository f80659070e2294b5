package com.valsalio.didi.main.opinion.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.GlideUtils

/**
 * The pictures of a post as thumbnails. A tap on a picture reaches the item-child listener with
 * its index, which the owners use to open the preview at that picture.
 */
class BlogImageAdapter(list: List<SquareList.RowsBean.PicShortObjsBean>?) :
    BaseQuickAdapter<SquareList.RowsBean.PicShortObjsBean, BaseViewHolder>(R.layout.item_blog_image, list) {
    override fun convert(helper: BaseViewHolder?, item: SquareList.RowsBean.PicShortObjsBean?) {
        if (helper == null || item == null) return
        GlideUtils.load(helper.getView<ImageView>(R.id.iv_blog_image), item.url)
        helper.addOnClickListener(R.id.iv_blog_image)
    }
}
