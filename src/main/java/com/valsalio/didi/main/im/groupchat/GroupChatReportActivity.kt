/*
 * Shows a list of group-chat report reasons fetched from the server, and tapping one opens
 * SendGroupChatReportActivity with that reason's id plus the "othersId" and "type" extras this
 * screen received. initView reads the extras, starts the request and sets the click listener.
 * reportGroup fills mList and attaches the adapter on the main thread. The click handler indexes
 * mList directly, which lines up because the adapter is built over that same list.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.GroupChatReportBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 群聊举报
 */
class GroupChatReportActivity :BaseActivity(){
    /**
     * Backing list shared by the adapter and the click handler, so a ListView position is also an
     * index here.
     */
    var mList= ArrayList<GroupChatReportBean.RowsBean>()

    override fun getLayoutResId(): Int {
      return R.layout.activity_group_chat_news
    }

    override fun initView() {
        initToolbar(false, R.string.contact_report, R.drawable.ic_back)
        // Read once and captured by the click listener, so they are forwarded unchanged; either
        // may be null if the caller did not supply it.
        var userId = intent.getStringExtra("othersId")
        var chatType = intent.getStringExtra("type")
        reportGroup()
        findViewById<TextView>(R.id.tv_report_title).text =
            mContext.resources.getString(R.string.please_choose)+" "+ mContext.resources.getString(R.string.group_chat_report)
        findViewById<ListView>(R.id.listview)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                var intent = Intent(mContext, SendGroupChatReportActivity::class.java)
                intent.putExtra("reportId",mList[position].id)
                intent.putExtra("othersId",userId)
                intent.putExtra("type",chatType)
                startActivity(intent)
            }

        }
    }
    // getdata
    private fun reportGroup(){
        val api = RetrofitClient.get().retrofit.create(ApiService::class.java)
        // The request runs on the IO scheduler and delivers to the main thread, so onSuccess can
        // touch the ListView.
        api.reportGroup().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<GroupChatReportBean>() {
                override fun onSuccess(data: GroupChatReportBean?) {
                    if (data != null) {
                        // Null data or null/empty rows leave the current list and adapter as they
                        // are, so nothing shows on a first load.
                        if (!data.rows.isNullOrEmpty()) {
                            if (data.rows.size > 0) {
                                // Clearing before addAll makes a repeated load replace the rows
                                // instead of appending to them.
                                mList.clear()
                                mList.addAll(data.rows)
                                var mAdapter =
                                    GroupChatReportAdapter(mContext, mList)
                                val listView =
                                    findViewById<ListView>(R.id.listview)
                                listView.adapter = mAdapter

                            }
                        }
                    }
                }
            })
    }
}
