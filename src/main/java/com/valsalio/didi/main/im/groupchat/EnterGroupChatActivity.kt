/*
 * Looks up a group by its invite code. The button sends the entered text, untrimmed, to
 * queryGroupByCode. When the server returns a group with a non-empty id, the group's detail screen
 * opens with that id and the group code. Otherwise the same tip toast shown for empty input
 * appears.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.text.TextUtils

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.GroupByCodeBean
import com.valsalio.didi.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_enter_group_code.*

/**
 * @Description 通过邀请码进群
 */
class EnterGroupChatActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_enter_group_code

    override fun initView() {
        initToolbar(false, R.string.enter_group_chat_by_invite, R.drawable.ic_back)
        tv_add_group.setOnClickListener {
            val input = et_msg_search.text.toString()
            if (!TextUtils.isEmpty(input)) {
                queryGroupByCode(input)
            } else {
                ToastUtil.showToast(mContext.resources.getString(R.string.enter_group_chat_tips))
            }
        }
    }

    // Only onSuccess is overridden, so errors fall to BaseObserver's default handling. This screen
    // is not finished after opening the detail screen, so going back returns to it.
    private fun queryGroupByCode(code: String) {
        RetrofitClient.get().retrofit
                .create(ApiService::class.java)
                .queryGroupByCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<GroupByCodeBean>() {
                    override fun onSuccess(data: GroupByCodeBean?) {
                        if (data != null) {
                            // A response with a blank id counts as no match, the same as null
                            // data.
                            if (!TextUtils.isEmpty(data.id)) {
                                val intent = Intent(mContext, GroupChatDetailActivity::class.java)
                                intent.putExtra("groupId", data.id)
                                intent.putExtra("groupCode", data.groupCode)
                                startActivity(intent)
                            } else {
                                ToastUtil.showToast(mContext.resources.getString(R.string.enter_group_chat_tips))
                            }
                        } else {
                            ToastUtil.showToast(mContext.resources.getString(R.string.enter_group_chat_tips))
                        }
                    }

                })
    }
}
