/*
 * Shows a popup menu when a conversation row is long-pressed. A new popup is built on each press
 * over two menu labels; choosing one shows that label as a toast and dismisses the popup.
 */
package com.valsalio.didi.main.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.main.im.ConversationListFragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

class MessageListLongClickListener(private val fragment: ConversationListFragment) :
    BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        // The labels read "mark unread" and "delete"; the click handler indexes this list by the
        // tapped position.
        val menus = arrayListOf("标记未读", "删除")
        // Declared before the listener so the lambda can dismiss the popup; it is assigned at show
        // time, before any tap can happen.
        var mNormalPopup: QMUIPopup? = null
        val adapter: ArrayAdapter<*> = ArrayAdapter<String>(
            fragment.mContext,
            R.layout.simple_list_item,
            menus
        )
        val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            Toast.makeText(fragment.mContext, menus[position], Toast.LENGTH_SHORT).show()
            mNormalPopup?.dismiss()
        }
        // 创建一个长度为200的 QMUIPopup，这里面放的是一个 QMUIListPopup
        val listPopup = QMUIPopups.listPopup(
            fragment.context,
            QMUIDisplayHelper.dp2px(fragment.context, 150),
            QMUIDisplayHelper.dp2px(fragment.context, 200),
            adapter, onItemClickListener
        )
            .animStyle(3)
            .preferredDirection(1)
            .shadow(true)
            .arrow(false)
            .offsetYIfTop(QMUIDisplayHelper.dp2px(fragment.context, 5))
            .onDismiss(PopupWindow.OnDismissListener { })
        // Anchors the popup to the pressed row; a null view throws here.
        mNormalPopup = listPopup.show(view!!)
        // Returning true marks the long press as handled.
        return true
    }

}
