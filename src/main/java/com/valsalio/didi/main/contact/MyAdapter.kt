package com.valsalio.didi.main.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valsalio.didi.R
import com.valsalio.didi.model.FriendsLsitBean

/**
 * Friend rows of the contact tab. The list is expected sorted by first letter; a letter header is
 * shown above the first friend of each letter, which the index bar scrolls to.
 */
class MyAdapter(private val context: Context, private val list: ArrayList<FriendsLsitBean.RowsBean>) :
    BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): FriendsLsitBean.RowsBean = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contact_list_friend, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val bean = list[position]
        val letter = bean.firstLetter ?: ""
        // The header shows only where the letter changes from the row above.
        if (position == 0 || letter != (list[position - 1].firstLetter ?: "")) {
            holder.tvLetter.visibility = View.VISIBLE
            holder.tvLetter.text = letter
        } else {
            holder.tvLetter.visibility = View.GONE
        }
        holder.tvName.text = bean.friendNickName
        Glide.with(context)
            .load(bean.friendHeadImg)
            .placeholder(R.drawable.shape_start_image)
            .error(R.drawable.shape_start_image)
            .into(holder.ivHead)
        return view
    }

    private class ViewHolder(view: View) {
        val tvLetter: TextView = view.findViewById<TextView>(R.id.tv_contact_letter)!!
        val ivHead: ImageView = view.findViewById<ImageView>(R.id.civ_contact_head)!!
        val tvName: TextView = view.findViewById<TextView>(R.id.tv_contact_name)!!
    }
}
