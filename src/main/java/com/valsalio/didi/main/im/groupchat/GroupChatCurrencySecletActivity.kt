/*
 * Fetches the currency list from the server once, when the screen opens, and shows it in a list
 * through GroupChatCurrencySelectAdapter. initView sets up the toolbar with a visible white
 * title-right text, then calls queryCurrencyList. On success the results are appended to mlist and
 * a new adapter over mlist is set on the ListView.
 */
package com.valsalio.didi.main.im.groupchat

import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.GroupCurrencyBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class GroupChatCurrencySecletActivity : BaseActivity() {

    /**
     * Only ever appended to. Since the fetch runs once from initView, it holds a single response.
     */
    private val mlist = java.util.ArrayList<GroupCurrencyBean>()

    override fun initView() {
        initToolbar(false, R.string.change_type, R.drawable.ic_back)
        findViewById<TextView>(R.id.tv_title_right)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_right)!!.setText(R.string.finish)
        findViewById<TextView>(R.id.tv_title_right)!!.setTextColor(ContextCompat.getColor(this, R.color.white))

        queryCurrencyList()
    }

    /*
        币种列表
    */
    private fun queryCurrencyList() {
        RetrofitClient.get().retrofit.create(ApiService::class.java).queryCurrencyList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ArrayList<GroupCurrencyBean>>() {
                override fun onSuccess(data: ArrayList<GroupCurrencyBean>?) {
                    // A null response leaves the list without an adapter. An empty response still
                    // sets an adapter, which shows no rows.
                    if (data != null) {
                        mlist.addAll(data)

                        val mAdapter = GroupChatCurrencySelectAdapter(mContext, mlist)
                        findViewById<ListView>(R.id.listview).adapter = mAdapter
                    }
                }
            })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_currency_select
    }
}
