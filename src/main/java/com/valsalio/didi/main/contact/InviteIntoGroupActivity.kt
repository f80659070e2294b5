/*
 * Shows the invite-into-group screen, with a visible right-hand toolbar text action and five
 * option rows. initView sets up the toolbar and registers the activity itself as the single click
 * listener for all six views. onClick picks a branch by the clicked view's id, and each branch
 * only shows a toast naming that option.
 */
package com.valsalio.didi.main.contact

import android.view.View

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.SearchFriendBean
import com.valsalio.didi.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_invite_into_group.*

/**
 * 邀请进群
 */
class InviteIntoGroupActivity : BaseActivity(), View.OnClickListener {

    // The kotlinx synthetic views used in initView, such as tv_title_right and the ll_add_ rows,
    // are bound against this layout.
    override fun getLayoutResId(): Int {
        return R.layout.activity_invite_into_group
    }

    override fun initView() {
        initToolbar(false, "邀请进群", R.drawable.ic_back)

        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setTextColor(mContext.resources.getColor(R.color.white))
        tv_title_right.text = "跳过"
        // Because the activity itself is the listener, every view registered here is handled by
        // the one onClick below.
        tv_title_right.setOnClickListener(this)

        ll_add_contact.setOnClickListener(this)
        ll_add_invite_code.setOnClickListener(this)
        ll_add_link.setOnClickListener(this)
        ll_add_message.setOnClickListener(this)
        ll_add_email.setOnClickListener(this)
    }

    private fun queryFriends(friendName: String) {
        val mApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        mApiService.queryByCode(friendName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ArrayList<SearchFriendBean>>() {

                override fun onSuccess(response: ArrayList<SearchFriendBean>?) {
                    dismissLoadingDialog()
                }
            })
    }

    // A null view gives a null id, which matches no branch, so nothing happens; an id not listed
    // also falls through silently.
    override fun onClick(p0: View?) {
        when (p0?.id) {
            com.icctoro.xasq.R.id.tv_title_right -> ToastUtil.showToast("跳过")
            com.icctoro.xasq.R.id.ll_add_contact -> ToastUtil.showToast("联系人")
            com.icctoro.xasq.R.id.ll_add_invite_code -> ToastUtil.showToast("邀请码")
            com.icctoro.xasq.R.id.ll_add_link -> ToastUtil.showToast("邀请链接")
            com.icctoro.xasq.R.id.ll_add_message -> ToastUtil.showToast("发送短信")
            com.icctoro.xasq.R.id.ll_add_email -> ToastUtil.showToast("发邮箱")
        }
    }
}
