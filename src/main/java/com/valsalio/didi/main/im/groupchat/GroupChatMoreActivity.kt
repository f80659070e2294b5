/*
 * Shows the group-chat management layout, and initView does no setup. Its private helper requests
 * a friend's profile by id on an IO thread and, back on the main thread, fills the avatar,
 * nickname, pass code and signature views.
 */
package com.valsalio.didi.main.im.groupchat

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.FriendInfoBean
import com.valsalio.didi.utils.GlideUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_group_chat_manage_more.*

class GroupChatMoreActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_manage_more
    }

    override fun initView() {
    }

    private fun getFriendsInfo(friendId: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).getFriendInfo(friendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<FriendInfoBean>() {
                    override fun onSuccess(data: FriendInfoBean?) {
                        // A null body leaves the views as the layout defines them. The pass code
                        // and signature are shown behind fixed Chinese labels.
                        if (data != null) {
                            GlideUtils.load(iv_friend_avater, data.userHeadImg)
                            tv_friend_name.text = data.userNickName
                            tv_friend_id.text = "通行证：" + data.inviteCode
                            tv_friend_sign.text = "个性签名：" + data.personalSign
                        }
                    }
                })
    }
}
