package com.valsalio.didi.main.opinion.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valsalio.didi.R
import com.valsalio.didi.main.opinion.helper.PostTimeHelper
import com.valsalio.didi.model.SquareList

/**
 * A post laid out as a card that is never shown on screen: setting info fills it, createImage
 * draws it at the screen's width into a Bitmap, which the share dialog saves and hands on.
 */
class ShareView(context: Context) : LinearLayout(context) {

    var info: SquareList.RowsBean? = null
        set(value) {
            field = value
            bind(value)
        }

    private val tvName: TextView
    private val tvTime: TextView
    private val tvContent: TextView
    private val tvTag: TextView
    private val tvOrigin: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_share_view, this, true)
        tvName = findViewById(R.id.tv_share_name)!!
        tvTime = findViewById(R.id.tv_share_time)!!
        tvContent = findViewById(R.id.tv_share_content)!!
        tvTag = findViewById(R.id.tv_share_tag)!!
        tvOrigin = findViewById(R.id.tv_share_origin)!!
    }

    private fun bind(bean: SquareList.RowsBean?) {
        tvName.text = bean?.userNickName
        val postTime = bean?.postTime
        tvTime.text =
            if (postTime == null) "" else PostTimeHelper.getPostTime(postTime, bean?.postTimeDecribe)
        tvContent.text = bean?.content
        // Tags come comma-separated, as in the feed, and are shown with two spaces between them.
        val tags = bean?.invitationLabelNames
        tvTag.visibility = if (TextUtils.isEmpty(tags)) View.GONE else View.VISIBLE
        tvTag.text = tags?.split(",")?.joinToString("  ")
        tvOrigin.visibility = if (TextUtils.isEmpty(bean?.invitationSource)) View.GONE else View.VISIBLE
        tvOrigin.text = context.getString(R.string.origin) + context.getString(R.string.double_dot) + bean?.invitationSource
    }

    /**
     * Null when the card measures to no size.
     */
    fun createImage(): Bitmap? {
        val width = resources.displayMetrics.widthPixels
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        if (measuredWidth <= 0 || measuredHeight <= 0) return null
        layout(0, 0, measuredWidth, measuredHeight)
        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        draw(canvas)
        return bitmap
    }
}
