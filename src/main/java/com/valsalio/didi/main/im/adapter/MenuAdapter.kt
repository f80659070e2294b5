/*
 * Feeds a popup list with four fixed string resources. Each row either reuses the recycled view or
 * inflates item_main_menu, then gets its text set. A row's position serves as both its item id and
 * its index into titles.
 */
package com.valsalio.didi.main.im.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.valsalio.didi.R

/**
 * Rows of MainActivity's "+" popup, in the order MenuClick expects: add friend, create group,
 * enter group, scan a QR code.
 */
class MenuAdapter : BaseAdapter() {

    /**
     * The array order is the row order. getItem returns the resource id, not the text.
     */
    private val titles = intArrayOf(
        R.string.add_friend,
        R.string.create_conversation,
        R.string.add_into_group,
        R.string.start_menu_scan
    )

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Int = titles[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.item_main_menu, parent, false)
        (view.findViewById<View>(R.id.tv_menu_text) as TextView).setText(titles[position])
        return view
    }
}
