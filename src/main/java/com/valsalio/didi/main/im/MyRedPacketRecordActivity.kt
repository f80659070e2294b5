/*
 * Loads the user's red packet records into a list, with a "no record" label when there are none.
 * The adapter starts empty and is filled only by the view model's record LiveData, which this
 * activity observes before it asks the view model to load.
 */
package com.valsalio.didi.main.im

import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.main.im.adapter.MyRedPacketReceiveRecordAdapter
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.model.MyRedPacketRecord

import kotlinx.android.synthetic.main.activity_my_red_packet_record.*

/**
 * 我的红包记录: the red packets the user sent and opened, from ChatService myRedPacketRecord. Opened
 * from the menus of the red packet screens.
 */
class MyRedPacketRecordActivity : BaseActivity(), IView {

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_red_packet_record
    }

    override fun initView() {
        initToolbar(false, R.string.my_red_packet_record, R.drawable.ic_back)
        val adapter = MyRedPacketReceiveRecordAdapter(ArrayList())
        adapter.bindToRecyclerView(rv_packet_record)
        val redPacketViewModel = ViewModelProvider(this).get(RedPacketViewModel::class.java)
        redPacketViewModel.getMyRedPacketRecord().observe(this, Observer<MyRedPacketRecord> { record ->
            // A null reply shows the empty list.
            val rows = record?.rows ?: ArrayList()
            adapter.setNewData(rows)
            // The label is shown only when the reply has no rows, and a later non-empty reply
            // hides it again.
            tv_no_record.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        })
        // Starts the load and passes this activity in as the IView, whose showLoading and
        // dismissLoading open and close the loading dialog.
        redPacketViewModel.getMyRedPacketRecord(this)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }
}
