/*
 * Creates a group chat from a name and an open-or-private choice. Tapping the create button first
 * sends the non-empty name to a sensitive-word check. Only a successful, non-null result leads to
 * createGroupChat, which sends the name, the status held in the field and the stored user id. A
 * created group opens its conversation screen, the number 104 is broadcast on two buses, and this
 * screen closes. A failed check clears the name field instead.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.contact.InviteIntoGroupActivity
import com.valsalio.didi.main.im.ConversationActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.SuccessResultBean
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.luck.picture.lib.rxbus2.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import kotlinx.android.synthetic.main.activity_create_group_chat.*

/**
 * 创建群聊
 */
class CreateGroupChatActivity : BaseActivity(), View.OnClickListener {
    // Set by the radio group listener; it stays 1 until another button is checked, and ids
    // matching neither button leave it unchanged.
    private var status:Int = 1 //群聊状态，1：开放群；2：私密群

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_group_chat
    }

    override fun initView() {
        initToolbar(false, R.string.create_conversation, R.drawable.ic_back)

        rg_group.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == rb_open.id) {
                status = 1
            } else if (checkedId == rb_private.id) {
                status = 2
            }
        }
        et_create_chat_group_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only shows the length against 30; no length filter is set in this code.
                tv_group_name_length.text = "${s?.length.toString()}/30"
            }

        })
        iv_avater.setOnClickListener(this)
        ll_select_country.setOnClickListener(this)
        tv_create_chat_group.setOnClickListener(this)
    }

    /**
     * status 群聊状态，1：开放群；2：私密群
     */
    private fun createGroupChat( groupNanme:String,  status:Int) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        var userId = SpUtil.getUserId()
        // Name and status come from the parameters, not from the views; the user id is read from
        // local storage at call time.
        apiService.createGroupChat(groupNanme, status,  userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<SuccessResultBean>() {
                    override fun onSuccess(data: SuccessResultBean?) {
                        // With null data nothing opens and the screen stays open, but the loading
                        // dialog is still dismissed below.
                        if (data != null) {
                            ToastUtil.showToast(mContext.resources.getString(R.string.create_group_chat_success))
                            // The group id is passed twice: once converted with toLong and once
                            // unchanged.
                            startActivity(ConversationActivity.buildConversationIntent(mContext, Conversation.ConversationType.Group, groupNanme, data.groupId.toLong(), data.groupId))
                            // Sends 104 on RxBus and on EventBus after opening the conversation,
                            // then closes this screen.
                            RxBus.getDefault().send(104)
                            EventBus.getDefault().post(EventBusBean(104))
                            finish()
                        }
                        dismissLoadingDialog()
                    }

                })
    }

    /**
     * 检测敏感词
     *
     */
    private fun getSensitiveWordForText(parma:String) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.getSensitiveWordForText(parma)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        dismissLoadingDialog()
                        // The loading dialog is dismissed before creation starts. The name sent is
                        // read from the field when this response arrives, not taken from parma.
                        data?.let { createGroupChat(et_create_chat_group_name.text.toString(),status) }
                    }

                    // A failed check clears the name, so the user has to type a new one before
                    // retrying.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoadingDialog()
                        et_create_chat_group_name.setText("")
                    }
                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.icctoro.xasq.R.id.iv_avater -> {
                ToastUtil.showToast("选择头像")
            }
            // Opens InviteIntoGroupActivity; nothing is read back from it here.
            com.icctoro.xasq.R.id.ll_select_country -> {
                startActivity(Intent(mContext, InviteIntoGroupActivity::class.java))

            }
            com.icctoro.xasq.R.id.tv_create_chat_group -> {
                // Taps reported as double clicks are ignored, so a quick repeat does not start a
                // second check and creation.
                if (!MyAppUtil.isDoubleClick()) {
                    val groupName = et_create_chat_group_name.text.toString()
                    if (!TextUtils.isEmpty(groupName)) {
                        showLoadingDialog(getResourcesString(R.string.loading_tips))
                        getSensitiveWordForText(groupName)
                    } else {
                        ToastUtil.showToast(mContext.resources.getString(R.string.create_group_chat_tips))
                    }
                }

            }
        }
    }


}
