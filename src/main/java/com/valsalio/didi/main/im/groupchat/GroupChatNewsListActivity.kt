/*
 * Lists the announcements of one group. initView sets the toolbar, reads the groupId extra and
 * starts the query, and the result becomes the list adapter on the main thread.
 */
package com.valsalio.didi.main.im.groupchat

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.GroupChatNewsBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_group_chat_news.*

class GroupChatNewsListActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_news
    }

    override fun initView() {
        initToolbar(false, R.string.group_announcement, R.drawable.ic_back)
        // A missing extra becomes an empty string, which is still sent as the group id.
        val groupId = intent.getStringExtra("groupId") ?: ""
        queryGroupAnnouce(groupId)
    }

    private fun queryGroupAnnouce(groupId: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).queryGroupAnnouce(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<ArrayList<GroupChatNewsBean>>() {
                    override fun onSuccess(data: ArrayList<GroupChatNewsBean>?) {
                        // A null result leaves the list without an adapter. An empty list still
                        // installs one, so the list simply shows no rows.
                        if (data != null) {
                            val adapter = GroupChatNewsAdapter(mContext, data)
                            listview.adapter = adapter
                        }
                    }
                })
    }
}
