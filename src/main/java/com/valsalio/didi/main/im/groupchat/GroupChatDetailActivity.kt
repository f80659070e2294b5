/*
 * Shows one group's details, looked up by its code, and lets the user join or enter it. initView
 * reads the id and code from the intent, starts the detail query and wires up two buttons. The
 * query's success handler fills the views and caches the name, avatar, profile, member count and
 * membership flag, which the buttons read later. The add button either joins by id and then opens
 * the conversation, or opens the conversation directly. Network calls run on an IO thread and
 * deliver their results on the main thread.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.ConversationActivity
import com.valsalio.didi.main.me.InvitationFriendActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.GroupByCodeBean
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_group_chat_info.*

class GroupChatDetailActivity : BaseActivity() {

    // Membership flag from the server, where 0 means not a member. It is also 0 until the group
    // query returns, so a tap on the add button before then takes the join path.
    var inGroup = 0
    // These cache the latest query result. They stay empty strings when the server sends empty
    // values and are passed on to the conversation and invitation screens.
    var groupName = ""
    var groupAvatar = ""
    var groupProfile = ""
    var groupNumPeople = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_info
    }

    override fun initView() {
        initToolbar(false, R.string.group_chat_main, R.drawable.ic_back)
        // Both extras fall back to an empty string when missing. groupCode drives the detail
        // query, while groupId is used for joining, chatting and the invitation.
        val groupId = intent.getStringExtra("groupId") ?: ""
        val groupCode = intent.getStringExtra("groupCode") ?: ""
        queryGroupByCode(groupCode)
        tv_add_group.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Non-members join through addGroupByQr, which opens the conversation itself on
                // success; members go straight to the group conversation.
                if (inGroup == 0) {
                    addGroupByQr(groupId)
                } else {
                    // groupId must be a numeric string here, because toLong throws
                    // NumberFormatException on an empty or non-numeric value.
                    val intent = ConversationActivity.buildConversationIntent(this@GroupChatDetailActivity,
                            Conversation.ConversationType.Group, groupName,
                            groupId.toLong(), groupAvatar)
                    startActivity(intent)
                }
            }
        })
        iv_group_qr.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The invitation screen gets type 2 plus whatever group values have loaded so far.
                // If the query has not returned, the name, avatar and count are still empty.
                val intent = Intent(mContext, InvitationFriendActivity::class.java)
                intent.putExtra("inviteTypeName", 2)
                intent.putExtra("nickName", groupName)
                intent.putExtra("avatar", groupAvatar)
                intent.putExtra("groupId", groupId)
                intent.putExtra("groupCode", groupCode)
                intent.putExtra("groupNumPeople", groupNumPeople)
                startActivity(intent)
            }
        })
    }

    /**
     * 群聊详情
     */
    private fun queryGroupByCode(code: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).queryGroupByCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<GroupByCodeBean>() {
                    override fun onSuccess(data: GroupByCodeBean?) {
                        if (data != null) {
                            // Only a non-empty avatar replaces the cached value, but the image
                            // loader is still called with the raw value and the default group
                            // avatar resource.
                            if (!TextUtils.isEmpty(data.groupAvatar)) {
                                // 群头像
                                groupAvatar = data.groupAvatar
                            }
                            GlideUtils.loadsrc(iv_group_avater, data.groupAvatar, R.mipmap.icon_def_group_avatar)
                            // 群昵称
                            if (!TextUtils.isEmpty(data.groupName)) {
                                groupName = data.groupName
                                tv_group_name.text = data.groupName
                            }
                            if (!TextUtils.isEmpty(data.groupProfile)) {
                                // 群简介
                                groupProfile = data.groupProfile
                            }
                            // 群唯一标识码
                            tv_group_id.text = mContext.resources.getString(R.string.group_to_pass_1) + data.groupCode
                            // 群简介
                            tv_group_content.text = if (TextUtils.isEmpty(data.groupProfile))
                                mContext.resources.getString(R.string.group_def_sign) else data.groupProfile
                            // 总人数
                            groupNumPeople = data.people
                            // The people_nums resource is used as a format pattern, with the
                            // member count as its single argument.
                            tv_group_num.text = java.lang.String.format(mContext.resources
                                    .getString(R.string.people_nums), data.people)
                            // 群类型
                            if (data.groupStatus == 1) {
                                // 公开群
                                tv_group_type.text = mContext.resources.getString(R.string.type_public)
                            } else {
                                // 私密群
                                tv_group_type.text = mContext.resources.getString(R.string.type_private)
                            }
                            // Storing the flag here switches the add button's click path. The
                            // label changes with it, so 0 reads as join and any other value as
                            // enter.
                            inGroup = data.inGroup
                            if (inGroup == 0) {
                                tv_add_group.text = mContext.resources.getString(R.string.enter_group_add)
                            } else {
                                tv_add_group.text = mContext.resources.getString(R.string.enter_group_enter)
                            }
                        }
                    }
                })
    }

    /**
     * 显示等级
     */
    fun showGroupLevel(level: String) {
        // Only the strings "1" to "10" have a badge. Any other value, including an empty string,
        // leaves the current image unchanged.
        when (level) {
            "1" -> iv_level.setImageResource(R.drawable.ic_level_1)
            "2" -> iv_level.setImageResource(R.drawable.ic_level_2)
            "3" -> iv_level.setImageResource(R.drawable.ic_level_3)
            "4" -> iv_level.setImageResource(R.drawable.ic_level_4)
            "5" -> iv_level.setImageResource(R.drawable.ic_level_5)
            "6" -> iv_level.setImageResource(R.drawable.ic_level_6)
            "7" -> iv_level.setImageResource(R.drawable.ic_level_7)
            "8" -> iv_level.setImageResource(R.drawable.ic_level_8)
            "9" -> iv_level.setImageResource(R.drawable.ic_level_9)
            "10" -> iv_level.setImageResource(R.drawable.ic_level_10)
        }
    }

    /**
     * 加入群聊
     */
    private fun addGroupByQr(groupId: String) {
        // Joins the group by id. Success with a non-null body shows a toast, opens the group
        // conversation with the cached name and avatar, and finishes this screen so Back does not
        // return here. A null body does nothing.
        RetrofitClient.get().retrofit.create(ApiService::class.java).addGroupByQr(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        if (data != null) {
                            ToastUtil.showToast(mContext.resources.getString(R.string.enter_group_add_success))
                            val intent = ConversationActivity.buildConversationIntent(this@GroupChatDetailActivity,
                                    Conversation.ConversationType.Group, groupName,
                                    groupId.toLong(), groupAvatar)
                            startActivity(intent)
                            finish()
                        }
                    }
                })
    }
}
