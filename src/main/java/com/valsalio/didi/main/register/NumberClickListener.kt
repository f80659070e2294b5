package com.valsalio.didi.main.register

import android.view.View

/**
 * Selects the tapped number in LtPassActivity's grid; the adapter redraws the highlight.
 */
class NumberClickListener(private val adapter: LtPassActivity.MyAdapter, private val position: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.currPosition = position
        adapter.notifyDataSetChanged()
    }
}
